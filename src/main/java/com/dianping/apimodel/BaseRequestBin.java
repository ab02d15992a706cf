/*
 * Holds the settings that the GET and POST templates read when they build a request: protocol
 * type, decoder, feature flags and picasso header values.
 */
package com.dianping.apimodel;

import android.text.TextUtils;

import com.dianping.archive.ArchiveFactory;
import com.dianping.dataservice.mapi.MApiRequestSpec;

/**
 * 用于生成请求实例的模板类
 */
public abstract class BaseRequestBin<T> {
    protected boolean isFabricate;
    protected boolean isSignature;
    protected boolean isFailOver;
    protected int protocolType;
    protected ArchiveFactory<T> decoder;

    // picasso信息
    // picasso 请求唯一称号
    public String picasso_name;
    // picasso 请求组
    public String picasso_group;
    // 当前请求其他分组
    public String[] picasso_array;

    /**
     * 是否需要设置picasso头
     *
     * @return
     */
    public boolean needPicasso() {
        // Returns false only when name and group are both null or empty and the array is null. A
        // non-null empty array still gives true.
        if (TextUtils.isEmpty(picasso_name) && TextUtils.isEmpty(picasso_group) && null == picasso_array) {
            return false;
        }
        return true;
    }

    /**
     * 构建请求
     *
     * @return
     */
    public abstract MApiRequestSpec getRequest();
}
