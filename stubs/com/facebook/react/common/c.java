package com.facebook.react.common;

import android.content.Context;

import com.meituan.android.cipstorage.m;

/**
 * Stands in for the maker's React Native fork addition (under the short name its callers use):
 * the store of React Native's developer settings (bundle server host, server component, debugger
 * switches), a CIP store of its own.
 */
public class c {

    private static final String STORE = "mrn_react_dev_settings";

    public static m a(Context context) {
        return m.a(context, STORE);
    }

    public static void a(Context context, String key, String value) {
        a(context).a(key, value);
    }

    public static String b(Context context, String key, String defaultValue) {
        return a(context).b(key, defaultValue);
    }
}
