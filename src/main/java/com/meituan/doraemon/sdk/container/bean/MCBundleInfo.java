/*
 * Value object describing a mini-app bundle: business key, entry, component, id, display name,
 * version and a third-party flag. Its fields have only getters and are filled by the nested
 * Builder. build copies the builder's values and falls back to the entry for a missing id or name,
 * and to "unknown" for a missing version. It then logs, without failing, any checked field that is
 * empty.
 */
package com.meituan.doraemon.sdk.container.bean;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;

import org.jetbrains.annotations.NotNull;

public class MCBundleInfo {

    private static final String TAG = "MCBundleInfo";

    private String biz;
    private String entry;
    private String component;
    private String miniAppId;
    private String miniAppName;
    private boolean thirdParty;
    private String miniAppVersion;

    static {
        PaladinResources.record("f2192e77a445aea43008a33d50028f40");
    }

    public String getBiz() {
        return biz;
    }

    public String getEntry() {
        return entry;
    }

    public String getComponent() {
        return component;
    }

    public String getMiniAppId() {
        return miniAppId;
    }

    public String getMiniAppName() {
        return miniAppName;
    }

    public boolean getThirdParty() {
        return thirdParty;
    }

    public String getMiniAppVersion() {
        return miniAppVersion;
    }

    /**
     * thirdParty is quoted like the string fields, printing for example thirdParty='false'.
     */
    @Override
    public String toString() {
        return "MCBundleInfo{" +
                "biz='" + biz + '\'' +
                ", entry='" + entry + '\'' +
                ", component='" + component + '\'' +
                ", miniAppId='" + miniAppId + '\'' +
                ", miniAppName='" + miniAppName + '\'' +
                ", thirdParty='" + thirdParty + '\'' +
                ", miniAppVersion='" + miniAppVersion + '\'' +
                '}';
    }


    /**
     * Fluent builder: each setter stores its value and returns this, so calls chain. Unset strings
     * stay null, and thirdParty defaults to false.
     */
    public static class Builder {
        private String biz;
        private String entry;
        private String component;
        private String miniAppId;
        private String miniAppName;
        private boolean thirdParty;
        private String miniAppVersion;

        public Builder() {}

        public Builder setBiz(String biz) {
            this.biz = biz;
            return this;
        }

        public Builder setEntry(String entry) {
            this.entry = entry;
            return this;
        }

        public Builder setComponent(String component) {
            this.component = component;
            return this;
        }

        public Builder setMiniAppId(String miniAppId) {
            this.miniAppId = miniAppId;
            return this;
        }

        public Builder setMiniAppName(String miniAppName) {
            this.miniAppName = miniAppName;
            return this;
        }

        public Builder setThirdParty(boolean thirdParty) {
            this.thirdParty = thirdParty;
            return this;
        }

        public Builder setMiniAppVersion(String miniAppVersion) {
            this.miniAppVersion = miniAppVersion;
            return this;
        }

        /**
         * The fallbacks apply only to null, not to empty strings: setMiniAppId("") keeps the empty
         * id, while an unset id becomes entry. Example: entry "home" with no id, name or version
         * builds id "home", name "home", version "unknown".
         */
        public MCBundleInfo build() {
            MCBundleInfo bundleInfo = new MCBundleInfo();
            bundleInfo.biz = biz;
            bundleInfo.entry = entry;
            bundleInfo.component = component;
            bundleInfo.miniAppId = miniAppId;
            bundleInfo.miniAppName = miniAppName;
            bundleInfo.miniAppVersion = miniAppVersion;
            if (miniAppId == null) {
                bundleInfo.miniAppId = entry;
            }
            if (miniAppName == null) {
                bundleInfo.miniAppName = entry;
            }
            if (miniAppVersion == null) {
                bundleInfo.miniAppVersion = "unknown";
            }
            bundleInfo.thirdParty = thirdParty;
            // check reads the builder's own fields and only logs through MCLog.e, so an incomplete
            // bundle is still returned.
            check();
            return bundleInfo;
        }

        private void check() {
            checkEmptyAndLog(biz, "biz");
            checkEmptyAndLog(entry, "entry");
            checkEmptyAndLog(component, "component");
            checkEmptyAndLog(miniAppId, "miniAppId");
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so either value produces the same log line.
         */
        private void checkEmptyAndLog(String content, @NotNull String name) {
            if (TextUtils.isEmpty(content)) {
                MCLog.e(TAG, name + " is null");
            }
        }
    }
}
