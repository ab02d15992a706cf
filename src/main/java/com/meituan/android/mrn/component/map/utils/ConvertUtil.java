package com.meituan.android.mrn.component.map.utils;

import android.app.Activity;
import android.net.Uri;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.qcs.android.map.model.LatLng;

/**
 * Reads the RN side's values for the map views.
 */
public final class ConvertUtil {
    private ConvertUtil() {
    }

    /** The RN page a map view belongs to: its bundle (biz, entry) and component. */
    public static final class BizInfo {
        public final String biz;
        public final String entry;
        public final String component;

        BizInfo(String biz, String entry, String component) {
            this.biz = biz;
            this.entry = entry;
            this.component = component;
        }

        @Override
        public String toString() {
            return biz + "/" + entry + "/" + component;
        }
    }

    /** The page's bundle and component from the address its screen was opened with (empty if none). */
    public static BizInfo parseUri(ThemedReactContext context) {
        Activity activity = context == null ? null : context.getCurrentActivity();
        Uri uri = activity == null || activity.getIntent() == null ? null : activity.getIntent().getData();
        if (uri == null || uri.isOpaque()) {
            return new BizInfo("", "", "");
        }
        return new BizInfo(value(uri, "mrn_biz"), value(uri, "mrn_entry"), value(uri, "mrn_component"));
    }

    private static String value(Uri uri, String name) {
        String v = uri.getQueryParameter(name);
        return v == null ? "" : v;
    }

    /** {latitude, longitude} as a LatLng; null when the map or either number is missing. */
    public static LatLng map2LatLng(ReadableMap map) {
        if (!valueNotNull(map, "latitude") || !valueNotNull(map, "longitude")) {
            return null;
        }
        return new LatLng(map.getDouble("latitude"), map.getDouble("longitude"));
    }

    /** Whether the map holds a non-null value under the key. */
    public static boolean valueNotNull(ReadableMap map, String key) {
        return map != null && map.hasKey(key) && map.getType(key) != ReadableType.Null;
    }
}
