/*
 * Gson target for the remote FMP toggle JSON. FmpHornConfig.applyConfig parses into it and copies
 * every field into its static switches. JSON keys that are absent leave the lists null, the flags
 * false and the threshold 0.
 */
package com.meituan.android.fmp.bean;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

@Keep
public class HornConfigBean {

    public List<String> pageBlacklist;

    public List<String> pageWhitelist;

    public List<String> unsupportedViewClasses;

    public List<String> unsupportedViewPagesWhiteList;

    public boolean catReportToggle;

    public boolean coldStartEnable;

    public boolean sdkEnable;

    public double thresholdForUnsupportedView;

    static {
        PaladinResources.record("f2494ab367d3e690d31074bfc579ec65");
    }

}
