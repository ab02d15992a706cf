/*
 * Checks and requests runtime permissions through PermissionCallbacks, always against the
 * application instance. It also reports whether notifications are enabled and opens this app's
 * system settings page. Each request* call passes a request code, a permission array and a
 * rationale array of the same length, so the callback can tell the groups apart. The has* checks
 * are synchronized on the class, so concurrent checks run one at a time. Nothing is cached: every
 * check asks the system again.
 */
package com.dianping.utils;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.dianping.app.DPApplication;
import com.dianping.util.PermissionCallbacks;

public class PermissionUtils2 {

    static {
        com.meituan.android.paladin.b.a("727245aac241f00421474f544ec14bdb");
    }

    /**
     * 判断是否有相机和麦克风权限
     */
    public static synchronized boolean hasCameraAndMicPermission() {
        boolean hasCameraPermission = PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.CAMERA);
        boolean hasMicPermission = PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.RECORD_AUDIO);
        return hasCameraPermission && hasMicPermission;
    }

    /**
     * 请求相机和麦克风权限
     */
    public static void requestCameraAndMicPermission(PermissionCallbacks.PermissionCallback callback) {
        // Rationale strings line up by index with the permissions. Only the first entry has text;
        // the empty strings hold the places of the other permissions.
        String[] rationales = new String[]{"要允许相机权限", ""};
        // Request code 425 is shared with requestCameraAndStoragePermission, so a callback cannot
        // tell these two requests apart by code alone.
        PermissionCallbacks.getInstance().requestPermissions(DPApplication.instance(), 425, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                rationales, callback);
    }

    /**
     * 判断是否有相机和存储权限
     */
    public static synchronized boolean hasCameraAndStoragePermission() {
        boolean hasCameraPermission = PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.CAMERA);
        boolean hasWriteStoragePermission = PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasReadStoragePermission = PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // True only when all three permissions are held. Any single denial makes the whole check
        // false.
        return hasCameraPermission && hasWriteStoragePermission && hasReadStoragePermission;
    }

    /**
     * 请求相机和存储权限
     */
    public static void requestCameraAndStoragePermission(PermissionCallbacks.PermissionCallback callback) {
        String[] rationales = new String[]{"要允许存储和相机权限", "", ""};
        // Storage is listed before camera here, so the single rationale at index 0 lines up with
        // WRITE_EXTERNAL_STORAGE.
        PermissionCallbacks.getInstance().requestPermissions(DPApplication.instance(), 425, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                rationales, callback);
    }

    /**
     * 判断是否有相机权限
     */
    public static synchronized boolean hasCameraPermission() {
        return PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.CAMERA);
    }

    /**
     * 请求相机权限
     */
    public static void requestCameraPermission(PermissionCallbacks.PermissionCallback callback) {
        String[] rationales = new String[]{"要允许相机权限"};
        PermissionCallbacks.getInstance().requestPermissions(DPApplication.instance(), 423, new String[]{Manifest.permission.CAMERA},
                rationales, callback);
    }

    /**
     * 判断是否有存储权限
     */
    public static synchronized boolean hasStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked, while requestStoragePermission asks for both
        // write and read.
        return PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 请求存储权限
     */
    public static void requestStoragePermission(PermissionCallbacks.PermissionCallback callback) {
        String[] rationales = new String[]{"要允许存储权限", ""};
        PermissionCallbacks.getInstance().requestPermissions(DPApplication.instance(), 523, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                rationales, callback);
    }

    /**
     * 判断是否有日历权限
     */
    public static synchronized boolean hasCalendarPermission() {
        // Both read and write calendar permissions must be held. Request code 396 below asks for
        // both together.
        return PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.READ_CALENDAR)
                && PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * 请求日历权限
     */
    public static void requestCalendarPermission(PermissionCallbacks.PermissionCallback callback) {
        String[] rationales = new String[]{"要允许日历权限", ""};
        PermissionCallbacks.getInstance().requestPermissions(DPApplication.instance(), 396, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                rationales, callback);
    }

    /**
     * 判断是否有联系人权限
     */
    public static synchronized boolean hasContactsPermission() {
        return PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.READ_CONTACTS);
    }

    /**
     * 请求联系人权限
     */
    public static void requestContactsPermission(PermissionCallbacks.PermissionCallback callback) {
        String[] rationales = new String[]{"要允许联系人权限"};
        PermissionCallbacks.getInstance().requestPermissions(DPApplication.instance(), 2, new String[]{Manifest.permission.READ_CONTACTS},
                rationales, callback);
    }

    public static boolean isNotificationEnabled() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(DPApplication.instance());
        // This reflects the app-wide notification switch in system settings, not the state of any
        // single channel.
        return manager.areNotificationsEnabled();
    }

    public static void openAppSettings() {
        Intent intent = new Intent();
        // The activity is started from the application context, which is not an Activity, and that
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover API 9 and up and API 8 and below. Together they leave no SDK
        // level without an action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri packageURI = Uri.fromParts("package", DPApplication.instance().getPackageName(), null);
            intent.setData(packageURI);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", DPApplication.instance().getPackageName());
        }
        DPApplication.instance().startActivity(intent);
    }
}
