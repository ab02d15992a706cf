/*
 * Turns server-sent setting guide records into SettingGuide objects, then marks which of them the
 * device still needs changed, based on power save, volume, Wi-Fi sleep and notification state.
 * syncSettingGuideList must run first: it stores the parsed list in sOriginSettingGuides.
 * getSettingGuideList reads that list, writes the invalid flag on the same objects and returns a
 * filtered copy. Both methods work on one process-wide instance handed out by getInstance.
 */
package com.dianping.keepalive;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.dianping.archive.DPObject;
import com.meituan.android.paladin.b;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SettingManager {

    /**
     * Created once under the class lock in getInstance; later calls ignore their context argument.
     */
    private static SettingManager sInstance;

    private Context mContext;
    /**
     * Set only by syncSettingGuideList and null until then, so getSettingGuideList returns an
     * empty list before any sync.
     */
    private List<SettingGuide> sOriginSettingGuides;

    static {
        b.a("36652da22a167bf21772110f720c98b0");
    }

    public synchronized static SettingManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingManager(context);
        }
        return sInstance;
    }

    private SettingManager(Context context) {
        // Keeps the application context so the singleton does not hold on to whatever Activity or
        // Service first asked for it.
        mContext = context.getApplicationContext();
    }

    public List<SettingGuide> syncSettingGuideList(DPObject[] guideDPObjectArray) {
        // A null array is treated as empty, which also replaces any earlier stored list with an
        // empty one.
        if (guideDPObjectArray == null) {
            guideDPObjectArray = new DPObject[0];
        }
        List<SettingGuide> settingGuideList = new ArrayList<>();
        for (DPObject dpObject : guideDPObjectArray) {
            SettingGuide settingGuide = new SettingGuide();
            settingGuide.settingCode = dpObject.getString("settingCode");
            settingGuide.nativeUrl = dpObject.getString("nativeUrl");
            settingGuide.name = dpObject.getString("name");
            try {
                String rawH5Url = dpObject.getString("h5url");
                // The h5url field arrives URL-encoded; decoding turns "a%2Fb" into "a/b". A null
                // field stays null.
                String h5Url = rawH5Url == null ? null : URLDecoder.decode(rawH5Url, "utf-8");
                settingGuide.h5url = h5Url;
                settingGuideList.add(settingGuide);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Replaces the stored list, so later getSettingGuideList calls work on this result.
        sOriginSettingGuides = settingGuideList;
        return sOriginSettingGuides;
    }

    public List<SettingGuide> getSettingGuideList() {
        if (sOriginSettingGuides == null || sOriginSettingGuides.size() == 0) {
            return new ArrayList<>();
        }

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerConnectedReceiver.getIsCharging();
        boolean isPowerSaveMode = false;
        if (powerManager != null) {
            try {
                if (Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.M) {
                    powerManager.isIgnoringBatteryOptimizations(mContext.getPackageName());
                }
                if (Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.LOLLIPOP) {
                    // Power save mode is read only on Lollipop and above; older devices keep
                    // false, so code 101 is never flagged there.
                    isPowerSaveMode = powerManager.isPowerSaveMode();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        boolean isVolumeNormal = KeepAliveUtils.isVolumeNormal(audioManager);

        //非息屏休眠wifi
        boolean isWifiKeepLiveWhenSleep = false;
        try {
            // Reads the system Wi-Fi sleep setting by name; only the "never sleep" value counts as
            // keeping Wi-Fi on.
            int result = Settings.System.getInt(mContext.getContentResolver(), "wifi_sleep_policy");
            isWifiKeepLiveWhenSleep = result == Settings.System.WIFI_SLEEP_POLICY_NEVER;
        } catch (Settings.SettingNotFoundException e) {
            // When the setting is absent, the Wi-Fi check counts as passing, so code 102 is not
            // flagged.
            isWifiKeepLiveWhenSleep = true;
            e.printStackTrace();
        }
        boolean isNotificationEnabled = KeepAliveUtils.isNotificationEnabled(mContext);
        KeepAliveUtils.isNotificationPermission(mContext);

        List<SettingGuide> fillSettingGuideList = new ArrayList<>();
        // Guides are updated in place, so the objects held in sOriginSettingGuides get the same
        // invalid values. Only codes 101, 107, 102, 112, 113 and 111 reach the result, and any
        // other code is dropped.
        for (SettingGuide guide : sOriginSettingGuides) {
            //根据需求填充invalid字段，若invalid字段为true则表示需要设置，否则无需设置。
            if ("101".equals(guide.settingCode)) {
                guide.invalid = isPowerSaveMode;
                fillSettingGuideList.add(guide);
            } else if ("107".equals(guide.settingCode)) {
                guide.invalid = !isVolumeNormal;
                fillSettingGuideList.add(guide);
            } else if ("102".equals(guide.settingCode)) {
                guide.invalid = !isWifiKeepLiveWhenSleep;
                fillSettingGuideList.add(guide);
            } else if ("112".equals(guide.settingCode)) {
                // Codes 112 and 111 are kept without touching invalid, so they keep whatever value
                // the object already had.
                fillSettingGuideList.add(guide);
            } else if ("113".equals(guide.settingCode)) {
                guide.invalid = !isNotificationEnabled;
                fillSettingGuideList.add(guide);
            } else if ("111".equals(guide.settingCode)) {
                fillSettingGuideList.add(guide);
            }
        }
        return fillSettingGuideList;
    }
}
