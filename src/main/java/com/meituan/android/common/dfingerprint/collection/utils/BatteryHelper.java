/*
 * Gives the fingerprint the battery state through one helper shared by the process. getInstance
 * builds it once, using double-checked locking over the volatile sInstance. Each getBatteryStatus
 * call then takes a fresh snapshot from the sticky broadcast.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

/**
 * Reads the battery from the system's sticky battery broadcast (no receiver stays registered).
 */
public class BatteryHelper {
    private static volatile BatteryHelper sInstance;
    private final Context mContext;

    private BatteryHelper(Context context) {
        // Keeping the application context stops the singleton from holding an activity. The given
        // context is used only when it has no application context.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static BatteryHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BatteryHelper.class) {
                if (sInstance == null) {
                    // The first caller's context is kept; contexts passed on later calls are
                    // ignored.
                    sInstance = new BatteryHelper(context);
                }
            }
        }
        return sInstance;
    }

    /** The battery now; the defaults (level 0 of 100, unknown status, unplugged) when no broadcast was sent. */
    public BatteryStatus getBatteryStatus() {
        BatteryStatus status = new BatteryStatus();
        try {
            // Passing a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent.
            Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                // Level and scale are stored apart, so callers work out the percentage. For
                // example, level 45 of scale 100 is 45%. A missing extra keeps its default.
                status.batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                status.batteryScale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                status.batteryStatus = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                status.batteryPlugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            }
        } catch (Throwable e) {
            // Any failure, such as an exception from registerReceiver, is logged, and the defaults
            // are returned.
            DFPLog.error(e);
        }
        return status;
    }
}
