/*
 * Plain data holder for a launched mini-app bundle. BundleConfig carries the identity, version and
 * timestamp fields copied from install info. BundleInfo carries biz, entry, component and
 * directory. @Keep stops code shrinking from removing or renaming these fields.
 */
package com.meituan.doraemon.launcher;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class MCBundle {

    public BundleConfig bundleConfig;

    static {
        b.a("6e74287f6d7f9f78ad8539e8798bf956");
    }

    @Override
    public String toString() {
        // Without a config it falls back to Object.toString; null fields print as "null".
        if (bundleConfig != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("id:");
            builder.append(bundleConfig.miniAppId);
            builder.append(" name:");
            builder.append(bundleConfig.name);
            builder.append(" version:");
            builder.append(bundleConfig.version);
            if (bundleConfig.bundleInfo != null) {
                builder.append("biz:");
                builder.append(bundleConfig.bundleInfo.biz);
                builder.append(" entry:");
                builder.append(bundleConfig.bundleInfo.entry);
                builder.append(" component:");
                builder.append(bundleConfig.bundleInfo.component);
            }
            return builder.toString();
        } else {
            return super.toString();
        }
    }

    @Keep
    public static class BundleConfig {
        public String miniAppId;
        public String name;
        public String type;
        public String bundleType;
        public String version;
        //构造该包需要的最低容器版本
        public String minContainerVersion;
        public BundleInfo bundleInfo;
        //时间戳
        public String timestamp;
    }

    @Keep
    public static class BundleInfo {
        public String biz;
        public String entry;
        public String component;

        /**
         * Not read from JSON; only the launcher fills it in, using the package's unzip directory.
         */
        public String directory;
    }

}
