/*
 * Checks and requests Android runtime permissions grouped by feature: camera, camera with audio,
 * storage with camera, storage, calendar and contacts. It also reports whether notifications are
 * enabled and opens the app's system settings page. Every has method asks
 * PermissionCheckHelper.isPermissionGranted about each permission against the application instance
 * and ANDs the answers. Every request method hands
 * PermissionCheckHelper.instance().requestPermissions a permission array, a description array of
 * matching length, a request code and the caller's listener.
 */
package com.dianping.utils;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.dianping.app.DPApplication;
import com.dianping.util.PermissionCheckHelper;
import com.meituan.android.paladin.b;

public class JlaPermissionHelper {
    static {
        b.a("727245aac241f00421474f544ec14bdb");
    }

    /**
     * Checks only CAMERA. It holds the class lock while calling hasCameraPermission, which is
     * synchronized on the same class, and Java locks are reentrant, so this does not deadlock.
     */
    public synchronized static boolean hasPermission() {
        return hasCameraPermission();
    }

    /**
     * Uses request code 423, the same permission that hasPermission checks.
     */
    public static void requestPermission(PermissionCheckHelper.PermissionCallbackListener listener) {
        requestCameraPermission(listener);
    }

    public synchronized static boolean hasCameraAudioPermission(){
        boolean hasCamera = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.CAMERA);
        boolean hasAudio = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.RECORD_AUDIO);
        return hasCamera && hasAudio;
    }

    public static void requestCameraAudioPermission(PermissionCheckHelper.PermissionCallbackListener listener){
        // Descriptions pair with permissions by index, so only the camera entry has text and the
        // audio entry is empty.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        String[] descriptions = new String[]{"要允许相机权限",""};
        // Shares request code 425 with requestStorageCameraPermission, so the code alone does not
        // tell these two requests apart.
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 425, permissions, descriptions, listener);
    }

    public synchronized static boolean hasStorageCameraPermission() {
        boolean hasCamera = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.CAMERA);
        boolean hasStorage = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasRead = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return hasCamera && hasStorage && hasRead;
    }

    public static void requestStorageCameraPermission(PermissionCheckHelper.PermissionCallbackListener listener) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // The one non-empty description pairs with WRITE_EXTERNAL_STORAGE, the first permission,
        // and the other two get empty strings.
        String[] descriptions = new String[]{"要允许存储和相机权限","",""};
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 425, permissions, descriptions, listener);
    }

    public synchronized static boolean hasCameraPermission() {
        return PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(PermissionCheckHelper.PermissionCallbackListener listener) {
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 423, new String[]{Manifest.permission.CAMERA}, new String[]{"要允许相机权限",}, listener);
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, while requestStoragePermission also asks for
     * READ_EXTERNAL_STORAGE, so true here says nothing about the read permission.
     */
    public synchronized static boolean hasStoragePermission() {
        return PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(PermissionCheckHelper.PermissionCallbackListener listener) {
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 523, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new String[]{"要允许存储权限", ""}, listener);
    }

    public synchronized static boolean hasCalendarPermission() {
        // Both READ_CALENDAR and WRITE_CALENDAR must be granted, and && skips the write check once
        // read is denied.
        return PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.READ_CALENDAR) && PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.WRITE_CALENDAR);
    }

    public static void requestCalendarPermission(PermissionCheckHelper.PermissionCallbackListener listener) {
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 396, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new String[]{"要允许日历权限", ""}, listener);
    }


    public synchronized static boolean hasContactsPermission() {
        return PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.READ_CONTACTS);
    }

    public static void requestContactsPermission(PermissionCheckHelper.PermissionCallbackListener listener) {
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 2, new String[]{Manifest.permission.READ_CONTACTS}, new String[]{"要允许联系人权限"}, listener);
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(DPApplication.instance()).areNotificationsEnabled();
    }

    public static void requestNotifications() {
        Intent intent = new Intent();
        // The intent is started from the application context rather than an Activity, and Android
        // needs FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // On API 9 and later this opens the general app details page, addressed by a package:
            // URI built from the application's package name.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", DPApplication.instance().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", DPApplication.instance().getPackageName());
        }
        DPApplication.instance().startActivity(intent);
    }

}
