package com.meituan.android.paybase.fingerprint.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.meituan.android.paybase.config.PayConfig;

/** Makes a fingerprint check on the device's sensor; null where the device has no fingerprint service (or no pay page ran yet). */
public final class FingerprintPayFactory {

    private FingerprintPayFactory() {
    }

    @SuppressLint("NewApi")
    public static FingerprintPayImpl create(FingerprintCallback callback, int process, String scene) {
        Context context = PayConfig.getInstance().getApplicationContext();
        FingerprintManager manager = context == null ? null : (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager == null ? null : new FingerprintPayImpl(manager, callback, process, scene);
    }
}
