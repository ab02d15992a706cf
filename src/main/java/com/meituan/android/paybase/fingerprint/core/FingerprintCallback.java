package com.meituan.android.paybase.fingerprint.core;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Hears a fingerprint check: a finger that matched, one that did not (the check goes on), the
 * sensor failing, and the check given up (too many tries).
 */
public interface FingerprintCallback {
    void onSucceeded(FingerprintManager.AuthenticationResult result);

    void onFailed();

    void onSensorError();

    void onVerifyFailed();
}
