/*
 * Singleton debug printer that accepts every overlay tag and writes each message to Android's info
 * log under the tag "wdp", marking formatted and plain messages with different prefixes.
 */
package com.dianping.gcmrnmodule.utils;

import android.util.Log;

import com.facebook.debug.debugoverlay.model.DebugOverlayTag;
import com.facebook.debug.holder.Printer;

public class RNPrinter implements Printer {

    static {
        com.meituan.android.paladin.b.a("eda2375e8509c723331892dd9fd3f9ca");
    }

    public static final RNPrinter INSTANCE = new RNPrinter();

    private RNPrinter() {
    }

    @Override
    public boolean shouldDisplayLogMessage(DebugOverlayTag debugLevel) {
        return true;
    }

    @Override
    public void logMessage(DebugOverlayTag level, String message, Object... extraInformation) {
        // message is used as a String.format pattern, so a stray percent sign or mismatched
        // arguments throw instead of logging.
        Log.i("wdp", "wdp1--" + level + "--" + String.format(message, extraInformation));
    }

    @Override
    public void logMessage(DebugOverlayTag level, String message) {
        Log.i("wdp", "wdp2--" + level + "--" + message);
    }
}
