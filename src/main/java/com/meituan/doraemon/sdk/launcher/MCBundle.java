/*
 * Describes a launchable mini-app: BundleConfig holds the top-level config fields plus a nested
 * BundleInfo with entry details. BusinessLauncher builds one from installed config JSON and passes
 * it to ILaunchCallback.onLaunchSuccess; @Keep stops code shrinking from stripping or renaming
 * these classes and fields.
 */
package com.meituan.doraemon.sdk.launcher;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class MCBundle {

    public BundleConfig bundleConfig;

    static {
        b.a("0213e9ab7309a001a79da3a99e8f8d03");
    }

    @Keep
    public static class BundleInfo {
        public String biz;
        public String entry;
        public String directory;
        /**
         * Can be replaced by the launch URI's mc_component or mrn_component value.
         */
        public String component;
    }
    @Keep
    public static class BundleConfig {
        //config.properties
        public String miniAppId;
        public String name;
        public String type;
        public String bundleType;
        public String version;
        public String minContainerVersion;
        public String timestamp;
        public BundleInfo bundleInfo;
    }


    /**
     * Falls back to Object.toString when bundleConfig is null. bundleInfo fields are appended only
     * when bundleInfo is present, e.g. "id:a name:n version:1" without it, and null fields print
     * as "null".
     */
    @Override
    public String toString() {
        if (bundleConfig != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("id:");
            sb.append(bundleConfig.miniAppId);
            sb.append(" name:");
            sb.append(bundleConfig.name);
            sb.append(" version:");
            sb.append(bundleConfig.version);
            if (bundleConfig.bundleInfo != null) {
                sb.append("biz:");
                sb.append(bundleConfig.bundleInfo.biz);
                sb.append(" entry:");
                sb.append(bundleConfig.bundleInfo.entry);
                sb.append(" component:");
                sb.append(bundleConfig.bundleInfo.component);
            }
            return sb.toString();
        } else {
            return super.toString();
        }
    }
}
