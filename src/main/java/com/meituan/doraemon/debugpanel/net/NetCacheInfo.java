package com.meituan.doraemon.debugpanel.net;

import java.util.Map;

/**
 * One network call a mini-app made, as the debug panel lists it: when, what it sent and what came back.
 */
public class NetCacheInfo {

    private final String time;
    private final Map inputParams;
    private final Map result;

    public NetCacheInfo(String time, Map inputParams, Map result) {
        this.time = time;
        this.inputParams = inputParams;
        this.result = result;
    }
}
