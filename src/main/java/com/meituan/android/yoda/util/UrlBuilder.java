/*
 * Builds the general-page URL on the plugin base URL with requestCode, action, env and theme query
 * parameters, plus a fixed succCallbackKNBFun of yodaWebCallback.
 */
package com.meituan.android.yoda.util;

import com.meituan.android.yoda.plugins.PluginManager;

public class UrlBuilder {
    static {
        com.meituan.android.paladin.b.a("f1f4919f29af5447889a6d90489a9e97");
    }

    public static String buildGeneralPageUrl(String code, String action, String theme) {
        String env;
        // Net env 1, 2 and 3 map to prod, staging and dev; any other value gives meituan.
        switch (PluginManager.getInstance().getEnvConfig().getNetEnv()) {
            case 1:
                env = "prod";
                break;
            case 2:
                env = "staging";
                break;
            case 3:
                env = "dev";
                break;
            default:
                env = "meituan";
        }
        StringBuilder sb = new StringBuilder(PluginManager.getInstance().getBaseUrl());
        // The path is appended directly, so getBaseUrl() must end with a slash. Values are not
        // URL-encoded, so code, action and theme must already be query-safe.
        sb.append("v2/app/general_page?")
                .append("requestCode").append("=").append(code).append("&")
                .append("action").append("=").append(action).append("&")
                .append("env").append("=").append(env).append("&")
                .append("theme").append("=").append(theme).append("&")
                .append("succCallbackKNBFun").append("=").append("yodaWebCallback");
        return sb.toString();
    }
}
