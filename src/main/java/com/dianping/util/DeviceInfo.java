/*
 * Static getters for device and session identifiers. getFingerprint lazily builds one
 * FingerprintManager bound to a shared FingerprintProvider, sets the provider's businessId before
 * each call, and logs the elapsed time at debug level.
 */
package com.dianping.util;

import android.util.Log;

import com.dianping.app.DPApplication;
import com.dianping.app.DpidManager;
import com.meituan.android.common.fingerprint.FingerprintManager;

/**
 * 设备相关信息
 */
public class DeviceInfo {

    static {
        com.meituan.android.paladin.b.a("3c260fd3387a8360d0c73b748c7b02fc");
    }

    public static final String TAG = DeviceInfo.class.getSimpleName();

    private static FingerprintManager fingerprintManager;
    private static FingerprintProvider fingerprintInfo;

    public static String getFingerprint(String bussinessId) {

        long start = System.currentTimeMillis();
        // Both objects are rebuilt together if either is null, so the manager is bound to the
        // provider whose businessId is set next.
        if (fingerprintManager == null || fingerprintInfo == null) {
            fingerprintInfo = new FingerprintProvider();
            fingerprintManager = new FingerprintManager(DPApplication.instance(), fingerprintInfo);
        }
        fingerprintInfo.businessId = bussinessId;
        String fingerprint = fingerprintManager.fingerprint();
        Log.d(TAG, "cxInfo cost " + (System.currentTimeMillis() - start) + "ms");
        return fingerprint;
    }

    /**
     * The getters below only delegate: device id is the uuid, session id is the channel, union id
     * is the imei of com.dianping.app.DeviceInfo, and getChannel returns the dpid from
     * DpidManager.
     */
    public static String getDeviceId(){
        return com.dianping.app.DeviceInfo.getUuid();
    }

    public static String getSessionId(){
        String channel = com.dianping.app.DeviceInfo.getChannel();
        // A null channel becomes an empty string; the other getters pass values through unchanged.
        return channel == null ? "" : channel;
    }

    public static String getUnionId(){
        return com.dianping.app.DeviceInfo.getImei();
    }

    public static String getChannel() {
        return DpidManager.getInstance().getDpid();
    }
}
