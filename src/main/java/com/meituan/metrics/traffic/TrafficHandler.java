package com.meituan.metrics.traffic;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs TrafficManager's work on its processor thread.
 */
class TrafficHandler extends Handler {

    TrafficHandler(Looper looper) {
        super(looper);
    }
}
