/*
 * Carries the md5, version and file name of a JS file as public fields, with no constructor or
 * behavior.
 */
package com.dianping.picasso.preload.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

/**
 * js 实体类
 */
@Keep
public class JsMode {
    public String md5; // 文件 md5
    public String version; // 文件版本
    public String fileName; // 文件名称

    static {
        b.a("5f19cc5b12586b7f70490271b91f2353");
    }
}
