/*
 * Getters that supply device, app, city, version and HTTP call-factory settings for update
 * requests.
 */
package com.meituan.android.mrn.update;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public interface IUpdateConfigProvider {
    String getUUID();

    String getAppName();

    String getChannel();

    //当前城市
    long getCityId();

    //androidCode(int)
    int getVersionCode();

    String getMRNVersion();

    RawCall.Factory getRawCallFactory();
}
