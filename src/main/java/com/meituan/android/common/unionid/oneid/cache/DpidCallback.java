package com.meituan.android.common.unionid.oneid.cache;

/**
 * Told the device's dpid (one id) whenever it is set or changes.
 */
public interface DpidCallback {

    void call(String dpid);
}
