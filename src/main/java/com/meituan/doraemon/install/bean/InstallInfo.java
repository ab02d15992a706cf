/*
 * Plain mutable data holder for one package install: its key and version, the path of the original
 * package, the unzip and install directories, and a parsed bundle config.
 */
package com.meituan.doraemon.install.bean;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class InstallInfo {
    public String appKey;
    public String version;
    public String originPackagePath;
    public String unzipPackageDir;
    public String installDir;
    public JSONObject bundleConfig;

    static {
        b.a("1216bb1baad5f4fd8da024dfe7c8bea2");
    }

    public InstallInfo() {

    }

    /**
     * Sets only the five string fields and leaves bundleConfig null, so callers must assign it
     * separately.
     */
    public InstallInfo(String appKey, String version, String originPackagePath, String unzipPackageDir, String installDir) {
        this.appKey = appKey;
        this.version = version;
        this.originPackagePath = originPackagePath;
        this.unzipPackageDir = unzipPackageDir;
        this.installDir = installDir;
    }

}
