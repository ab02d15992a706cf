package com.meituan.android.common.locate.locator;

import android.location.Location;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * The locator that hands on every fix as it comes ("full speed"): its sources push raw fixes to a
 * hub, and a builder turns a source's fix into the SDK's MtLocation.
 */
public class FullSpeedLocator {

    /** Turns a source's raw fix into an MtLocation, or null when the fix is not the source's. */
    public interface MtLocationBuilder<T> {
        MtLocation build(T raw);
    }

    /** Where a source pushes each raw fix. */
    public interface LocationEventHub {
        void updateLocation(Location location);
    }

    /** The full-speed locator's debug log. */
    public static void log(String message) {
        LogUtils.d("FullSpeedLocator " + message);
    }
}
