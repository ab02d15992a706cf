/*
 * Plain data holder for one installed mini-app bundle: its key, version, source package path,
 * unpacked and install directories, and the parsed bundle config JSON that the launcher reads.
 */
package com.meituan.doraemon.sdk.install.bean;

import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class InstallInfo {
    /**
     * appKey
     */
    public String appKey;

    /**
     * 应用版本
     */
    public String version;

    /**
     * 源包地址
     */
    public String originPackagePath;

    /**
     * 解压包地址
     */
    public String unzipPackageDir;

    /**
     * 安装目录
     */
    public String installDir;

    /**
     * 此bundle对应的config对象
     */
    public JSONObject bundleConfig;

    static {
        b.a("2616f4fb1e6775d340fdbe07bf089a2e");
    }

    public InstallInfo() {
    }

    /**
     * Fills the five identity and path fields; bundleConfig stays null, and with a null
     * bundleConfig the launcher's success path returns without building a bundle.
     */
    public InstallInfo(String appKey, String version, String originPackagePath, String unzipPackageDir, String installDir) {
        this.appKey = appKey;
        this.version = version;
        this.originPackagePath = originPackagePath;
        this.unzipPackageDir = unzipPackageDir;
        this.installDir = installDir;
    }
}
