/*
 * Generic response model that pairs an int status code with a payload that may be null.
 */
package com.meituan.fd.xiaodai.adapter.jla;

import android.support.annotation.Nullable;

import com.meituan.android.paladin.b;

/**
 * 后台返回的数据模型
 */
public class BaseResponse<D> {
    static {
        b.a("3af48c1853fad4f189a19ef0c3c09745");
    }

    public int code;
    @Nullable
    public D data;
}
