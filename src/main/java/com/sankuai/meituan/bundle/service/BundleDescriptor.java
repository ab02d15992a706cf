/*
 * Names a downloadable archive by its MD5, URL and size.
 */
package com.sankuai.meituan.bundle.service;

public class BundleDescriptor {
    public String md5;
    public String url;
    public long size;

    static {
        com.meituan.android.paladin.b.a("00ded90a90c042a00b8c6bd2890ac08a");
    }
}
