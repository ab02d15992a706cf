/*
 * Static, stateless helpers for the keep-alive settings screen. They read and step the media
 * volume, check whether this app's notification listener is granted and whether notifications are
 * allowed, and toggle the listener component. They also open the system or native settings page
 * that a SettingGuide points to. Several methods catch failures from system calls and print them
 * instead of throwing.
 */
package com.dianping.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.meituan.android.paladin.b;

public class KeepAliveUtils {

    static {
        b.a("8b226358b08d562d1cfa3788af65c548");
    }

    /**
     * 检测媒体音量是否正常（不低于2级）
     */
    public static boolean isVolumeNormal(AudioManager audiomanage) {
        boolean result = false;
        // 检测音量
        int currentVolume = 0;
        if (audiomanage != null) {
            try {
                currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (currentVolume >= 2) {
            // 正常值
            result = true;
        }

        return result;
    }

    /**
     * 提高音量
     */
    public static void raiseMusicVolume(AudioManager audiomanage) {
        if (audiomanage != null) {
            // Moves the music stream by one step per call and shows the system volume panel.
            audiomanage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 降低音量
     */
    public static void lowerMusicVolume(AudioManager audiomanage) {
        if (audiomanage != null) {
            audiomanage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * A null context returns true without checking. Otherwise the answer comes from
     * isGrantNotificationPermission.
     */
    public static boolean isNotificationPermission(Context context) {
        if (context == null) {
            return true;
        }
        if (isGrantNotificationPermission(context)) {
            return true;
        }

        return false;
    }

    /**
     * 跳转设置页面
     */
    public static void gotoSettingGuide(Context context, SettingGuide guide) {
        String action = guide.nativeUrl;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the system-notification code paired with the literal "default" builds an
        // app-details intent. Every other guide treats nativeUrl as either a flattened
        // "package/class" component or a plain intent action.
        if (guide.settingCode.equals(SettingGuide.CODE_SYS_NOTIFICATION)
                && action.equals("default")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) { // 2.2 and below
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
        } else {
            if (action.contains("/")) {
                String[] components = action.split("/");
                // split never returns null. A url such as "a/" splits into one part and is
                // dropped, while "pkg/.Cls" is turned by unflattenFromString into class pkg.Cls in
                // package pkg.
                if (components == null || components.length < 2) {
                    return;
                }
                ComponentName componentName = ComponentName.unflattenFromString(action);
                intent.setComponent(componentName);
            } else {
                intent.setAction(action);
            }
        }
        try {
            // A failed launch, such as no matching activity, is printed rather than thrown.
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void enableNotificationListenerService(Context context, boolean enable) {
        // Does nothing below API 18. Otherwise it sets the component state with DONT_KILL_APP, so
        // the app process keeps running; any exception is silently ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        try {

            ComponentName compentName = new ComponentName(context, KeepAliveNotificationService.class);
            final PackageManager packageManager = context.getPackageManager();
            if (null != packageManager) {
                packageManager.setComponentEnabledSetting(compentName,
                        enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 判断通知监听权限是否已授予.
     *
     * @param context
     * @return 判断通知权限服务是否开启
     */
    public static boolean isGrantNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        // This secure setting holds the enabled listeners as a colon-separated list of flattened
        // component names. A substring match on this service's full class name counts as granted,
        // and a null setting means not granted.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            if (flat.contains(KeepAliveNotificationService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotificationEnabled(Context context) {

        boolean isOpened = false;
        try {
            // Any exception from the compat check leaves the result false.
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }
}
