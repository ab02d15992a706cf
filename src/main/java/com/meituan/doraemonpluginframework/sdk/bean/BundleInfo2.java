/*
 * Plain data holder naming a bundle by business, entry, component and bundle name; ContainerParams
 * hands it out through getBundleInfo, and every field is public and can be reassigned by any
 * holder.
 */
package com.meituan.doraemonpluginframework.sdk.bean;

/**
 * 每个BundleInfo提供的Api标准
 */

public class BundleInfo2 {
    public String biz;
    public String entry;
    public String component;
    public String bundleName;
    /** The bundle's version where the container knows it; null otherwise. */
    public String bundleVersion;

    static {
        com.meituan.android.paladin.b.a("daeb0a3a892aa3b91d58e0239a903df5");
    }

    /**
     * bundleVersion is not set here, so it stays null until some caller assigns it after
     * construction.
     */
    public BundleInfo2(String biz, String entry, String component, String bundleName) {
        this.biz = biz;
        this.entry = entry;
        this.component = component;
        this.bundleName = bundleName;
    }

    @Override
    public String toString() {
        return "BundleInfo{" +
                "biz='" + biz + '\'' +
                ", entry='" + entry + '\'' +
                ", component='" + component + '\'' +
                ", bundleName='" + bundleName + '\'' +
                '}';
    }
}
