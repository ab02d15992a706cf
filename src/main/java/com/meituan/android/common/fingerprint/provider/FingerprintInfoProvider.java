package com.meituan.android.common.fingerprint.provider;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;

import java.util.List;

/**
 * What the app tells the fingerprint: its key and magic number, the device and user ids it knows,
 * its channel, the last location and motion readings, and the server's time.
 */
public interface FingerprintInfoProvider {

    String key();

    String getMagicNumber();

    String getUUID();

    String getChannel();

    LocationInfo getCachedLocation();

    List<AccelerometerInfo> getAccelerometerInfoList();

    String getPushToken();

    /** The server's time in epoch millis; 0 when unknown. */
    long serverCurrentTimeMillions();

    String dpid();

    String source();

    String business();
}
