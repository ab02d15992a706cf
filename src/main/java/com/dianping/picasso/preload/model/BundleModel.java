/*
 * Pairs a component name with its version; the update check serializes a list of these to JSON to
 * report what is already stored.
 */
package com.dianping.picasso.preload.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

/**
 * 组件实体类
 */
@Keep
public class BundleModel {
    public String name; // 组件名称
    public String version; // 组件版本

    static {
        b.a("571074072deee956454e3d829ffd1ccd");
    }

    // 构造函数
    public BundleModel(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
