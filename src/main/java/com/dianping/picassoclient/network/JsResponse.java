/*
 * Carries one download's outcome in two public fields: the raw result bytes and an error string.
 */
package com.dianping.picassoclient.network;

import com.meituan.android.paladin.b;

/**
 * Picasso下载结果
 */
public class JsResponse {
    static {
        b.a("ef1755c68f2f3f4d39805ea20d20163a");
    }

    /**
     * 下载结果
     */
    public byte[] result;

    /**
     * 下载错误信息
     */
    public String error;
}
