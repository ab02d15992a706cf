package com.meituan.android.common.dfingerprint;

/**
 * Hears the encoded fingerprint data once it is built off the calling thread, or why it failed.
 */
public interface DFPDataCallBack {
    void onSuccess(String dfpData);

    void onFailed(int code, String message);
}
