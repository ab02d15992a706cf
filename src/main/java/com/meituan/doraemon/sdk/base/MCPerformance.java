/*
 * Collects timing numbers per page or app name and reports them together with one SDK-wide init
 * time. Callers fill the three per-name maps through the add methods, then read everything back
 * for one name with getPerfData.
 */
package com.meituan.doraemon.sdk.base;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class MCPerformance {

    static {
        b.a("832b03bdd7bbdf7ca91f613d63835cbf");
    }

    /**
     * Each map is keyed by name, and a later add for the same name overwrites the earlier value.
     */
    private Map<String, Double> MCPageLoadTimes = new HashMap<>();
    private Map<String, Double> MCMiniAppInstallTimes = new HashMap<>();
    private Map<String, Double> MCMRNFSTimes = new HashMap<>();
    /**
     * Stays 0.0 until setSDKInitTime is called.
     */
    private double MCSDKInitTime;


    /**
     * Builds a fresh map of four entries. A name never added gives null for the three per-name
     * entries, since HashMap.get returns null and HashMap stores null values. For example, after
     * addPageLoadTime("a", 120), a call with "a" yields MCPageLoadTime 120.0, null install and FS
     * times, and the current SDK init time.
     */
    public Map<String, Double> getPerfData(String name) {
        Map<String, Double> result = new HashMap<>();

        result.put("MCPageLoadTime", MCPageLoadTimes.get(name));
        result.put("MCBundleInstallTime", MCMiniAppInstallTimes.get(name));
        result.put("MCFSTime", MCMRNFSTimes.get(name));
        result.put("MCSDKInitTime", MCSDKInitTime);

        return result;
    }

    public void setSDKInitTime(double initTime) {
        this.MCSDKInitTime = initTime;
    }

    public void addPageLoadTime(String name, double pageLoadTime) {
        // Null or empty names are dropped silently, so they never become map keys.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        MCPageLoadTimes.put(name, pageLoadTime);
    }

    public void addInstallTime(String name, double installTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        MCMiniAppInstallTimes.put(name, installTime);
    }

    public void addFSTime(String name, double FSTime) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        MCMRNFSTimes.put(name, FSTime);
    }

}
