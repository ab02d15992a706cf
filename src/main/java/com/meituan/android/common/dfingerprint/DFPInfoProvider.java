package com.meituan.android.common.dfingerprint;

/**
 * What the host app hands the device fingerprint (v2) about itself: the values the collected data
 * carries beside the device's own (push token, channel, uuid, the business and source names, dpid,
 * magic number and an optional extra).
 */
public interface DFPInfoProvider {
    String getMagicNumber();

    String getPushToken();

    String getChannel();

    String getUUID();

    String source();

    String business();

    String dpid();

    String optional();
}
