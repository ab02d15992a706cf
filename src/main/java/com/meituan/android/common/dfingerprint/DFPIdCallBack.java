package com.meituan.android.common.dfingerprint;

/**
 * Hears how fetching the device fingerprint id ended: the id with its expiry time (ms since the
 * epoch) and the server's or store's message, or an error code and message.
 */
public interface DFPIdCallBack {
    void onSuccess(String dfpId, long expireTime, String message);

    void onFailed(int code, String message);
}
