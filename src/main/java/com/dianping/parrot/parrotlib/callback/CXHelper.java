package com.dianping.parrot.parrotlib.callback;

/**
 * Gives the device fingerprint (cx) that chat requests carry.
 */
public interface CXHelper {
    String getFingerprint();
}
