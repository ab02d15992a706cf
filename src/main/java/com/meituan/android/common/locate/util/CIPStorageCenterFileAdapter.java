package com.meituan.android.common.locate.util;

/**
 * Where the location SDK keeps its files in the CIP storage center: its own channel.
 */
public class CIPStorageCenterFileAdapter {
    public static final String CHANNEL = "locate_sdk";
}
