package com.meituan.android.common.sniffer;

import android.util.Log;

/**
 * The app's business-anomaly reporting entry: a "smell" is an anomaly seen in a business flow,
 * a "normal" record says the flow went as expected. Records are written to the device log under
 * the business and module.
 */
public final class Sniffer {

    private Sniffer() {
    }

    public static void smell(String business, String module, String type, String describe, String extra) {
        Log.w("sniffer-" + business, module + " " + type + ": " + describe + (extra == null ? "" : " " + extra));
    }

    public static void normal(String business, String module, String type, String extra) {
        Log.i("sniffer-" + business, module + " " + type + (extra == null ? "" : " " + extra));
    }
}
