/*
 * Static helpers for the keep-alive settings guide. They read and step the media (music) stream
 * volume, report whether the app's notifications are enabled, report whether
 * KeepAliveNotificationService is an enabled notification listener, and launch the system settings
 * screen that a SettingItem names. SettingGuideManager uses the checks to decide which items need
 * configuring, and SettingGuidesActivity uses the volume and launch methods. The methods hold no
 * state.
 */
package com.dianping.my.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * @ClassName KeepAliveHelper
 * @Description 保活引导 Helper
 */

public class KeepAliveHelper {

    static {
        com.meituan.android.paladin.b.a("f0984ef14b294b1fde4e8d5ce1b42718");
    }

    /**
     * 检测当前媒体音量是否充足
     */
    public static boolean isVolumeSufficient(AudioManager audioManager) {
        // Starts at 0, so a null manager or a thrown exception counts as insufficient. The
        // threshold is 2: a volume of 1 gives false and 2 gives true.
        int streamVolume = 0;
        try {
            if(audioManager != null){
                streamVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamVolume >= 2;
    }

    /**
     * 增加音量
     */
    public static void increaseVolume(AudioManager audioManager) {
        if(audioManager != null){
            // FLAG_SHOW_UI makes the system show its volume slider, so the user sees each one-step
            // change.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 降低音量
     */
    public static void decreaseVolume(AudioManager audioManager) {
        if(audioManager!=null){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 检查通知监听权限
     */
    public static boolean isNotificationAccessGranted(Context context) {
        if (context == null ) {
            // A null context is reported as granted rather than checked.
            return true;
        }
        return isListenerEnabled(context);
    }

    public static boolean isListenerEnabled(Context context) {
        // Notification listeners exist from API 18 on, so older devices always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;
        String pkgName= Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // Passes when the secure setting that lists enabled listeners contains this app's listener
        // class name.
        return pkgName != null && pkgName.contains(KeepAliveNotificationService.class.getName());
    }

    /**
     * 唤起设置项对应的系统设置页面
     */
    public static void openNotificationTarget(Context context, SettingItem item) {
        // The only caller shown passes items whose nativeUrl is non-empty. The value picks the
        // target: with code 113 and "default" it opens this app's details page, a value with a
        // slash is read as a package/class component name, and anything else is used as an intent
        // action.
        String str = item.nativeUrl;

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (item.settingCode.equals("113") && str.equals("default")) {
            //app 详情页
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: URI selects this app on the application details page.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
        } else if (str.contains("/")) {
            String[] split = str.split("/");
            if (split == null || split.length < 2) {
                return;
            }
            // unflattenFromString reads the whole value; for example "pkg/.Cls" gives package pkg
            // with class pkg.Cls.
            intent.setComponent(ComponentName.unflattenFromString(str));
        } else {
            intent.setAction(str);
        }


        try {
            // A missing target activity throws here; the exception is printed and nothing opens.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if notifications are enabled for this app.
     *
     * @param context The context.
     * @return {@code true} if notifications are enabled, {@code false} otherwise.
     */
    public static boolean isNotificationsEnabled(Context context) {
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // Any failure while asking the notification manager counts as disabled.
            return manager.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
