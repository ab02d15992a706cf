package com.meituan.android.common.fingerprint;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * Raw Comparator: both arguments are cast to ScanResult, so sorting a list that holds anything
 * else throws ClassCastException.
 */
final /* synthetic */ class FingerprintManager$$Lambda$61 implements Comparator {
    private static final FingerprintManager$$Lambda$61 instance = new FingerprintManager$$Lambda$61();

    private FingerprintManager$$Lambda$61() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    @Override
    public int compare(Object first, Object second) {
        return FingerprintManager._lambda$scanResultToWifiMacInfo$56((ScanResult) first, (ScanResult) second);
    }
}
