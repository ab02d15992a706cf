package com.heytap.mcssdk.callback;

/**
 * Stands in for the OPPO (HeyTap) push SDK: how it answers a registration, with its result code
 * (0 for success) and the device's register id.
 */
public interface PushCallback {
    void onRegister(int code, String registerId);
}
