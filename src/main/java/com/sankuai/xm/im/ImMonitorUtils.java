/*
 * Static monitoring helpers: one packs a call's name, duration, result and type into a map and
 * reports it as an "interface" event, the other turns a numeric type code into a label.
 */
package com.sankuai.xm.im;

import java.util.HashMap;
import java.util.Map;

import com.meituan.android.paladin.Paladin;
import com.sankuai.xm.monitor.Monitor2;

public class ImMonitorUtils {
    static {
        Paladin.record("56561eedd0ec01057c854922ec79c0e7");
    }

    public static void reportInterface(String func, long time, int result, short type) {
        Map<String, Object> params = new HashMap<>();
        params.put("func", func);
        params.put("time", time);
        params.put("result", result);
        params.put("type", type);
        Monitor2.reportEvent("interface", params);
    }

    public static String toTypeName(int type) {
        switch (type) {
            case 2:
                return "GROUP";
            case 3:
                return "PUB";
            case 5:
                return "KF";
            // Any code other than 2, 3 or 5 falls back to PEER, so 0 and 1 both give "PEER".
            default:
                return "PEER";
        }
    }
}
