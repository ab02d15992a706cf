package com.meituan.qcs.android.map;

import com.meituan.qcs.carrier.CarrierReporter;

/**
 * Sends the map's log records (category, tag, JSON value) to the carrier log reporter.
 */
public final class MapLogReporter {
    private static final MapLogReporter INSTANCE = new MapLogReporter();

    private MapLogReporter() {
    }

    public static MapLogReporter getInstance() {
        return INSTANCE;
    }

    public void log(String category, String tag, String value) {
        CarrierReporter.report(category, tag, value, false);
    }
}
