/*
 * Per-download flags. The task sends bringToFront and cleanInstall with its metrics and sets
 * cleanInstall when rebuilding.
 */
package com.sankuai.meituan.bundle.service;

public class DownloadOptions {

    String label;
    public boolean bringToFront;
    public boolean cleanInstall;
    public boolean forceInstall;
    public int retryCount = 5;

    static {
        com.meituan.android.paladin.b.a("dbf03050d75da6f346f1bd4065031f9f");
    }

}
