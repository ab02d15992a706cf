/*
 * Declares a shared Gson instance and three parameter classes whose field initializers give
 * default values. Each class has an implicit no-argument constructor, so when Gson builds one from
 * JSON, any key absent from the JSON leaves its field at the value set here.
 */
package com.dianping.imagemanager.utils;

import android.support.annotation.Keep;

import com.google.gson.Gson;

public class DynamicConfigHelper {
    static {
        com.meituan.android.paladin.b.a("e09c1db9d121264324ec8881f42072f9");
    }

    private static Gson gson = new Gson();

    @Keep
    static class PicMonitorParams {
        int absoluteSizeLimit = 1441;
        int staticImageFileSizeLimit = 300;
        int animatedImageFileSizeLimit = 500;
        int relativeSizeUpperLimitMultiplier = 3;
        /**
         * An empty array as the default means an absent key gives a list with no entries rather
         * than null.
         */
        String[] noSamplingList = new String[0];
    }

    @Keep
    static class ApplyImmediatelyParams {
        int urlTransformFlag = 4;
        @Deprecated
        boolean downloadPicByStarman = true;
        boolean enableStarmanBreakpoint = false;
        boolean enableStarmanSync = true;
        @Deprecated
        String[] noStarmanList = new String[0];
        int networkConnectTimeout = 15000;
        int networkReadTimeout = 15000;
        int starmanTaskExpireTime = 60000;
        boolean monitorNetworkTimeCost = true;
        boolean useExternalCache = true;
        int downloadChannel = 2;
        int autoDiagnoseThreshold = 10;
    }

    @Keep
    static class ApplyOnNextInitParams {
        boolean monitorExternalStorageAvailable = false;
        boolean monitorMaxTextureSize = false;
        int memCacheWorkMode = 2;
        int lruSizeDenominator = 32;
        int starmanThreadNum = 4;
        boolean monitorStarmanThreadNum = false;
        int altmanThreadNum = 4;
        boolean monitorAltmanThreadNum = false;
        int altmanNetworkConnectTimeout = 15000;
        int altmanNetworkReadTimeout = 15000;
    }
}
