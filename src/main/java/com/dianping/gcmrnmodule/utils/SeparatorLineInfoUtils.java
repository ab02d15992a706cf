/*
 * Copies a ReadableMap of separator-line settings into a HashMap. Every key passes through
 * unchanged except the three line-colour keys, whose numeric values are converted with
 * ColorUtils.int2Hex2.
 */
package com.dianping.gcmrnmodule.utils;

import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class SeparatorLineInfoUtils {
    static {
        b.a("e45fa06d64cc6ee3c5c704881cdf9bc3");
    }

    public static HashMap<String, Object> getSeparatorLineInfo(ReadableMap infoArg) {
        HashMap<String, Object> info = infoArg.toHashMap();
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : info.entrySet()){
            if (entry.getKey().equals("topLineColor") || entry.getKey().equals("middleLineColor") || entry.getKey().equals("bottomLineColor")){
                try {
                    // The colour arrives as a number: 4.294967295E9 becomes long 4294967295, and
                    // the int cast keeps the low 32 bits, giving -1. If parsing throws, including
                    // on a null value, that key is left out of the result.
                    Double floatColor = Double.parseDouble(entry.getValue().toString());
                    result.put(entry.getKey(), ColorUtils.int2Hex2((int) floatColor.longValue()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                result.put(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }
}
