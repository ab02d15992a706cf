/*
 * Supplies device and app values through the FingerprintInfoProvider interface from the imported
 * fingerprint package. Most methods return fixed strings or values from DeviceInfo.
 * getCachedLocation decodes the last location held by the application's location service into a
 * LocationInfo, and getAccelerometerInfoList returns a shared static list.
 */
package com.dianping.util;

import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.model.Location;
import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class FingerprintProvider implements FingerprintInfoProvider {

    /**
     * This list is static and shared by all instances, and it is returned directly, so callers see
     * anything added to it later.
     */
    public final static List<AccelerometerInfo> accelerometerInfos = new ArrayList<>();
    /**
     * Returned by business(); it stays empty unless a caller assigns it.
     */
    public String businessId = "";

    static {
        com.meituan.android.paladin.b.a("df972ce08f1f6672a8f9240be450dd2c");
    }

    @Override
    public String key() {
        return "YOUR_FINGERPRINT_KEY";
    }

    @Override
    public String getMagicNumber() {
        return "021012";
    }

    @Override
    public String getUUID() {
        return DeviceInfo.getDeviceId();
    }

    @Override
    public String getChannel() {
        return "unknow";
    }

    //获取缓存定位信息
    @Override
    public LocationInfo getCachedLocation() {
        DPObject locationObject = DPApplication.instance().locationService().location();
        // When no location is cached, the method returns null rather than a zero coordinate.
        if (locationObject == null)
            return null;
        try {
            Location location = locationObject.decodeToObject(Location.DECODER);
            if (location != null) {
                return new LocationInfo(location.latitude(), location.longitude());
            }
            return null;
        } catch (ArchiveException e) {
            // A decode failure is logged and reported as no location.
            Logger.error(e.toString());
            return null;
        }
    }

    //获取加速度计信息
    @Override
    public List<AccelerometerInfo> getAccelerometerInfoList() {
        return accelerometerInfos;
    }

    @Override
    public String getPushToken() {
        return "unknow";
    }

    @Override
    public long serverCurrentTimeMillions() {
        // Returns 0 instead of a server time.
        return 0;
    }

    @Override
    public String dpid() {
        return DeviceInfo.getChannel();
    }

    @Override
    public String source() {
        return DeviceInfo.getSessionId();
    }

    @Override
    public String business() {
        return businessId;
    }
}
