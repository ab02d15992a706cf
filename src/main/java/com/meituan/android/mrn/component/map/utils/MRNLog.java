package com.meituan.android.mrn.component.map.utils;

import com.meituan.android.mrn.component.map.MRNMapReactPackage;

import java.util.HashMap;
import java.util.Map;

/**
 * The RN map component's log: errors go to the package's log reporter (thrown instead when the
 * package is set to throw), timings as numbers.
 */
public final class MRNLog {
    private static final String TAG = "MRNMap";

    private MRNLog() {
    }

    /** Reports an error of the given kind ("param", "other"); rethrows it in throwing debug mode. */
    public static void throwException(Throwable throwable, String type) {
        if (MRNMapReactPackage.isDebug && MRNMapReactPackage.throwException) {
            throw throwable instanceof RuntimeException ? (RuntimeException) throwable : new RuntimeException(throwable);
        }
        MRNMapReactPackage.getLogReporter().log(TAG, String.valueOf(throwable.getMessage()), throwable, type);
    }

    /** The time from a map view's creation to its first layout, per map type and page. */
    public static void onMapLayout(int mapType, ConvertUtil.BizInfo bizInfo, long cost, boolean texture) {
        Map<String, Number> params = new HashMap<>();
        params.put("mapType", mapType);
        params.put("layoutTime", cost);
        params.put("texture", texture ? 1 : 0);
        MRNMapReactPackage.getLogReporter().log(TAG, "map_layout " + bizInfo, params);
    }

    /** A marker showed its callout. */
    public static void showCallout() {
        MRNMapReactPackage.getLogReporter().log(TAG, "show_callout", "callout");
    }
}
