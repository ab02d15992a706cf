/*
 * Copies SharedPreferences content into an m instance. copyPrefsToCips takes a snapshot with
 * getAll and hands it to copyMapToCips, which forwards each non-null value by its runtime type and
 * logs it. Null inputs end the copy silently.
 */
package com.sankuai.xm.base.sp;

import android.content.SharedPreferences;

import com.meituan.android.cipstorage.m;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.log.Logger;

import java.util.Map;
import java.util.Set;

public class SpUtils {

    static {
        com.meituan.android.paladin.b.a("b579b65813cf9b4fed2cb990e755052b");
    }

    /**
     * from sp map copy to cips
     */
    public static void copyMapToCips(Map<String, ?> map, m cips) {
        if (map != null && !map.isEmpty() && cips != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                // Null values are skipped before logging. For example, {a=1, b=null} passes a as
                // an Integer to cips.a and leaves no trace of b.
                if (null == obj) {
                    continue;
                }
                if (obj instanceof String) {
                    cips.a(key, (String) obj);
                } else if (obj instanceof Integer) {
                    cips.a(key, (Integer) obj);
                } else if (obj instanceof Long) {
                    cips.a(key, (Long) obj);
                } else if (obj instanceof Float) {
                    cips.a(key, (Float) obj);
                } else if (obj instanceof Double) {
                    cips.a(key, (Double) obj);
                } else if (obj instanceof Boolean) {
                    cips.a(key, (Boolean) obj);
                } else if (obj instanceof Set) {
                    // Only the element that firstOf returns is tested. A null result fails
                    // instanceof, so such a set is skipped.
                    Set valueSet = (Set) obj;
                    // only string sets are copied
                    if (CollectionUtils2.firstOf(valueSet) instanceof String) {
                        cips.a(key, valueSet);
                    }
                }

                // This runs for every non-null entry, including a set that was not copied or a
                // type that no branch handles.
                Logger.log("SPUtils", "copyToCIPS::XMCIPS:: key = %s, value = %s", key, String.valueOf(obj));
            }
        }
    }

    /**
     * from sp copy to cips
     */
    public static void copyPrefsToCips(SharedPreferences prefs, m cips) {
        if (cips == null || prefs == null) {
            return;
        }
        Map<String, ?> all = prefs.getAll();
        copyMapToCips(all, cips);
    }
}
