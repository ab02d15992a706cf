/*
 * Stores loader settings as string key/value pairs and renders a short summary of seven known keys
 * for logging. Keys and values are kept as given, with no parsing or checks, and set overwrites
 * any earlier value for the same key.
 */
package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

public  class LoadConfigImpl implements LoadConfig {
    static {
        PaladinResources.record("f10e19d8dcf933ac5c1f3f5c9efa2e65");
    }

    private Map<String, String> config = new HashMap<>();

    @Override
    public void set(String key, String value) {
        if (config == null) {
            return;
        }
        config.put(key, value);
    }

    @Override
    public String get(String key) {
        return config.get(key);
    }

    @Override
    public String toString() {
        // Each absent key prints a fixed fallback text under a short label, e.g. with only
        // cacheValidTime set to "10s" the output starts " ot=60s cvt=10s gmt=1s".
        return " ot="+(config.get("locationTimeout")==null?"60s":config.get("locationTimeout"))
                +" cvt="+(config.get("cacheValidTime")==null?"30s":config.get("cacheValidTime"))
                +" gmt="+(config.get("gpsMinTime")==null?"1s":config.get("gpsMinTime"))
                +" gmd="+(config.get("gpsMinDistance")==null?"10":config.get("gpsMinDistance"))
                +" gfft="+(config.get("gpsFixFirstWait")==null?"0":config.get("gpsFixFirstWait"))
                +" delivert="+(config.get("deliverInterval")==null?"1s":config.get("deliverInterval"))
                +" yGps="+(config.get("isNeedGps")==null?"1":config.get("isNeedGps"));
    }

}
