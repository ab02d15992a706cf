/*
 * Wraps the platform FingerprintManager for one check. startVerify checks for a sensor and
 * enrolled fingers, opens a fresh cancellation signal and maps the platform's callbacks onto the
 * FingerprintCallback's four outcomes, while cancelVerify ends the listening. The cancelled flag,
 * shared by the two, keeps an error caused by our own cancel from being reported.
 */
package com.meituan.android.paybase.fingerprint.core;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * One fingerprint check on the device's sensor, for a business scene and step: it starts, can be
 * cancelled, and tells its callback how it went.
 */
@SuppressLint("NewApi")
public class FingerprintPayImpl {

    private final FingerprintManager manager;
    private final FingerprintCallback callback;
    private final int process;
    private final String scene;
    private CancellationSignal cancellation;
    /**
     * True after cancelVerify until the next startVerify resets it.
     */
    private boolean cancelled;

    FingerprintPayImpl(FingerprintManager manager, FingerprintCallback callback, int process, String scene) {
        this.manager = manager;
        this.callback = callback;
        this.process = process;
        this.scene = scene;
    }

    /** Starts listening for a finger; false when the sensor cannot be used. */
    public boolean startVerify() {
        try {
            // No sensor or no enrolled finger means the check cannot run, so the caller gets false
            // and no callback fires.
            if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
                return false;
            }
            // Each start gets its own signal, since a cancelled signal stays cancelled.
            cancellation = new CancellationSignal();
            cancelled = false;
            manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onSucceeded(result);
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onFailed();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Cancelling makes the platform report FINGERPRINT_ERROR_CANCELED; when this
                    // object asked for it, that error is swallowed.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && cancelled) {
                        return;
                    }
                    // Lockout after too many wrong fingers, temporary or permanent, counts as the
                    // check given up; any other error code is a sensor error.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                        callback.onVerifyFailed();
                    } else {
                        callback.onSensorError();
                    }
                }
            }, null);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    public void cancelVerify() {
        // Does nothing before a start or on a second call.
        if (cancellation != null && !cancelled) {
            cancelled = true;
            cancellation.cancel();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getProcess() {
        return process;
    }

    public String getScene() {
        return scene;
    }
}
