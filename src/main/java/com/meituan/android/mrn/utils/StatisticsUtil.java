/*
 * Static hooks for network statistics and the ct_poi and stid values. As shown, the handler and
 * both setters do nothing and both getters return null, so callers must handle null.
 */
package com.meituan.android.mrn.utils;

import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.paladin.b;

public class StatisticsUtil {
    static {
        b.a("45e09d733a0c237cac8821de2599d248");
    }

    public static void handlerNetworkStatistics(ReadableMap data) {

    }

    public static void setCtPoi(String ctPoi) {

    }

    public static void setStid(String stid) {

    }

    public static String getCtPoi() {
        return null;
    }

    public static String getStid() {
        return null;
    }
}
