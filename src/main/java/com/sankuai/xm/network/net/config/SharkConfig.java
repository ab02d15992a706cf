package com.sankuai.xm.network.net.config;

import java.util.List;

/**
 * Holds one parsed remote config: app id, URL filter substrings and the enable switch.
 * SharkConfigManager.loadConfig fills it, and its URL check reads it.
 */
public class SharkConfig {

    static {
        com.meituan.android.paladin.b.a("8718a4665e64aa994ca1ae941071f1b8");
    }

    private int appId;
    /**
     * Null when the JSON had no url_filters array; SharkConfigManager treats null and empty alike
     * and sends every URL through Shark.
     */
    private List<String> mUrlFilters;
    private boolean sharkEnable;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public List<String> getUrlFilters() {
        return mUrlFilters;
    }

    public void setUrlFilters(List<String> urlFilters) {
        this.mUrlFilters = urlFilters;
    }

    public boolean isSharkEnable() {
        return sharkEnable;
    }

    public void setSharkEnable(boolean sharkEnable) {
        this.sharkEnable = sharkEnable;
    }

    @Override
    public String toString() {
        return "SharkConfig{" +
                "mAppId=" + appId +
                ", mUrlFilters=" + mUrlFilters +
                ", mSharkEnable=" + sharkEnable +
                '}';
    }
}
