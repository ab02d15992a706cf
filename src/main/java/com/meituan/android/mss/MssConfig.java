/*
 * Holds the base URL, empty until MssClient.setBaseUrl stores a validated address.
 */
package com.meituan.android.mss;

import com.meituan.android.paladin.b;

public class MssConfig {
    static {
        b.a("17cf56578ddbf93353fe21b92ff05593");
    }

    public static String baseUrl = "";
}
