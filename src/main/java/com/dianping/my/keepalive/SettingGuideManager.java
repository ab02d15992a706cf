/*
 * Turns the server's list of setting guides into SettingItem objects and decides, from the
 * device's current state, which ones to show and whether each still needs configuring.
 * parseSettings must run first, because it stores the parsed list in the single shared instance.
 * filterSettings reads that stored list and probes power saving, media volume, Wi-Fi sleep policy
 * and notification permission. It then sets needConfig on the stored items in place. The instance
 * lives for the whole process, so a parsed list stays in use until the next parse.
 */
package com.dianping.my.keepalive;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.dianping.archive.DPObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SettingGuideManager
 * @Description 数据解析和处理类
 */

public class SettingGuideManager {
    private Context context = null;
    private static SettingGuideManager instance;
    private List<SettingItem> settingList = null;

    static {
        com.meituan.android.paladin.b.a("c086ced899a4df81511f83270b9f1a21");
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized SettingGuideManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingGuideManager(context);
        }
        return instance;
    }

    private SettingGuideManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the activity
        // that created it.
        this.context = context.getApplicationContext();
    }

    //解析收到的DPOJB
    public List<SettingItem> parseSettings(DPObject[] dpInfo) {
        // A null array is treated as empty and gives an empty list.
        if (dpInfo == null) {
            dpInfo = new DPObject[0];
        }
        List<SettingItem> list = new ArrayList<>();
        for (DPObject info : dpInfo) {
            SettingItem item = new SettingItem();
            item.settingCode = info.getString("settingCode");
            item.nativeUrl = info.getString("nativeUrl");
            item.name = info.getString("name");

            try {
                String rawH5Url = info.getString("h5url");
                // h5url arrives URL-encoded; for example "a%2Fb" decodes to "a/b". A malformed
                // escape throws IllegalArgumentException, and that item is then left out of the
                // list entirely.
                item.h5Url = rawH5Url == null ? null : URLDecoder.decode(rawH5Url, "utf-8");
                list.add(item);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Replaces any earlier list; filterSettings reads whatever is stored here.
        settingList = list;
        return list;
    }

    //过滤需要展示的Item
    public List<SettingItem> filterSettings() {
        if (settingList == null || settingList.size() == 0) {
            // If nothing has been parsed yet, or the response was empty, the result is an empty
            // list.
            return new ArrayList<>();
        }

        //电池检测
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isPowerSave = false;
        PowerConnectedReceiver.isCharging();
        try {
            if (powerManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isPowerSave = powerManager.isPowerSaveMode();
                }
            }
        } catch (Exception e) {
            // A failed probe counts as not being in power save mode.
            isPowerSave = false;
            e.printStackTrace();
        }

        //媒体音量检测
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isVolumeOK = KeepAliveHelper.isVolumeSufficient(audioManager);

        //休眠状态下保持WiFi连接检测
        boolean isWifiOK;
        try {
            isWifiOK = Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY)
                    == Settings.System.WIFI_SLEEP_POLICY_NEVER;
        } catch (Settings.SettingNotFoundException e) {
            // If the setting can't be read, Wi-Fi is treated as fine, so the item is not flagged.
            isWifiOK = true;
            e.printStackTrace();
        }

        //通知权限检测
        boolean isOpenNotification = KeepAliveHelper.isNotificationsEnabled(context);

        //通知监听权限检测
        boolean isNotificationAccessGranted = KeepAliveHelper.isNotificationAccessGranted(context);

        List<SettingItem> newList = new ArrayList<>();
        // Only codes 101, 102, 107, 111, 112 and 113 are kept, in stored order; any other code is
        // dropped. For example, with power saving off and notifications enabled, stored codes 101,
        // 105, 113 yield 101 and 113, both with needConfig false.
        for (SettingItem item : settingList) {
            if ("101".equals(item.settingCode)) {
                item.needConfig = isPowerSave;
                newList.add(item);
            } else if ("107".equals(item.settingCode)) {
                item.needConfig = !isVolumeOK;
                newList.add(item);
            } else if ("102".equals(item.settingCode)) {
                item.needConfig = !isWifiOK;
                newList.add(item);
            } else if ("112".equals(item.settingCode)) {
                // Codes 112 and 111 are kept without touching needConfig; their rows show a check
                // prompt instead.
                newList.add(item);
            } else if ("113".equals(item.settingCode)) {
                item.needConfig = !isOpenNotification;
                newList.add(item);
            } else if ("111".equals(item.settingCode)) {
                newList.add(item);
            }
        }

        return newList;
    }
}
