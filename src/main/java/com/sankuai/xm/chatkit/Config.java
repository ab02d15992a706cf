/*
 * Holds chat kit settings in a single instance created when the class loads and reached through
 * get(): a logging switch, a log tag and a nested Debug holder. Setters return the receiver so
 * calls can be chained.
 */
package com.sankuai.xm.chatkit;

import android.text.TextUtils;

public class Config {
    private static Config sConfig = new Config();

    private boolean logEnable = true;
    private String logTag = "meituan.chatkit";
    private Debug debug = new Debug();

    /**
     * The private constructor keeps sConfig as the only instance.
     */
    private Config() {
    }

    public static Config get() {
        return sConfig;
    }

    public Config setLogEnable(boolean enable) {
        this.logEnable = enable;
        return this;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public Config setLogTag(String tag) {
        // Null or empty tags are ignored, so the default tag stays in place.
        if (!TextUtils.isEmpty(tag)) {
            this.logTag = tag;
        }
        return this;
    }

    public String getLogTag() {
        return logTag;
    }

    public Debug getDebug() {
        return debug;
    }

    public static class Debug {
        /**
         * 未设置
         */
        public static final int NOT_SET = 0;
        /**
         * 设置为有
         */
        public static final int SET_YES = 1;
        /**
         * 设置为无
         */
        public static final int SET_NO = 2;

        /**
         * Stays NOT_SET until the setter records SET_YES or SET_NO, which lets readers tell an
         * explicit choice from none; nothing resets it to NOT_SET.
         */
        private int hasDeviceHasNavigationBar = NOT_SET;

        /**
         * Only Config creates a Debug, once, for its debug field.
         */
        private Debug() {
        }

        public Debug setHasDeviceHasNavigationBar(boolean hasDeviceNavigationBar) {
            hasDeviceHasNavigationBar = hasDeviceNavigationBar ? SET_YES : SET_NO;
            return this;
        }

        /**
         * @return 返回 NOT_SET、SET_YES、SET_NO
         */
        public int hasDeviceHasNavigationBar() {
            return hasDeviceHasNavigationBar;
        }
    }
}
