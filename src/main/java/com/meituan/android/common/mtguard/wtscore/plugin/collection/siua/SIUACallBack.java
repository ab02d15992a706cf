package com.meituan.android.common.mtguard.wtscore.plugin.collection.siua;

/** Hears the device's SIUA data once collected off the calling thread, or why it failed. */
public interface SIUACallBack {
    void onSuccess(byte[] siua);

    void onFailed(int code, String message);
}
