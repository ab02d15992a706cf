/*
 * Downgrade rule parsed by Gson. activity.src is the URL that getConfigData matches, and @Keep
 * preserves the field names the JSON maps onto.
 */
package com.meituan.android.mrn.downgrade;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.util.Map;

@Keep
public class ConfigData {

    static {
        b.a("4100358548f1395d93c791e6433918cd");
    }

    public ConfigUrl activity;
    public Map<String, String> params;

    @Keep
    public static class ConfigUrl {
        public String src;
        public String target;
    }
}
