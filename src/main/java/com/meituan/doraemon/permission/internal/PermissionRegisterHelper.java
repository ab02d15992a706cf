/*
 * Builds two lookup tables for runtime permissions: one resolves a permission or group name to its
 * group key, and the other holds one display item per group. Each add method registers one group.
 * It puts every member permission and the group key itself into the first map, and one item into
 * the second, so callers decide which groups exist, and which group wins for a shared name, by
 * which add methods they call and in what order. Lookups go from permission to group to item. The
 * static array methods do not touch the maps; they list the names to request for a group, and some
 * lists change with the SDK level.
 */
package com.meituan.doraemon.permission.internal;

import android.annotation.SuppressLint;
import android.os.Build;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PermissionRegisterHelper {
    // Maps each permission (and each group) to the group it belongs to.
    private final Map<String, String> permissonsMap;
    // Maps each group to its display item.
    private final Map<String, PermissionItem> permissionInfoMap;

    static {
        b.a("442f36894ff1bbeb4f27f47f9b08deff");
    }

    /**
     * Sets type to the group key, the same string used as the map key, and name to the readable
     * label shown for that group.
     */
    private PermissionItem getPermissionItem(String type, String name) {
        PermissionItem permissionItem = new PermissionItem();
        permissionItem.name = name;
        permissionItem.type = type;
        return permissionItem;
    }

    /**
     * Both maps start empty, so nothing resolves until add methods run. Calling the same add
     * method twice just overwrites the same entries.
     */
    PermissionRegisterHelper() {
        this.permissonsMap = new TreeMap();
        this.permissionInfoMap = new TreeMap();
    }

    String getPermissonType(String permission) {
        // TreeMap.get with a null key throws NullPointerException under natural ordering, so a
        // null permission returns null here instead.
        if (permission == null) {
            return null;
        }
        // Returns null for any name no add method registered. A group key returns itself, since
        // each add method maps its group to itself.
        return this.permissonsMap.get(permission);
    }

    PermissionItem getPermissonItem(String permission) {
        // Tries the argument as a group key first, then resolves it to its group. Example:
        // android.permission.CAMERA misses this map, resolves to android.permission-group.CAMERA,
        // and that group's item is returned; an unregistered name returns null at the second step.
        PermissionItem permissionItem = this.permissionInfoMap.get(permission);
        if (permissionItem != null) {
            return permissionItem;
        }
        String permissonType = getPermissonType(permission);
        if (permissonType == null) {
            return null;
        }
        return this.permissionInfoMap.get(permissonType);
    }

    /**
     * Fills a new list with the clone() of each stored item, in ascending group-key order, so
     * adding to or removing from the list never changes the map.
     */
    List<PermissionItem> getAllPermissonItems() {
        ArrayList arrayList = new ArrayList();
        for (PermissionItem permissionItem : this.permissionInfoMap.values()) {
            arrayList.add(permissionItem.clone());
        }
        return arrayList;
    }

    Set<String> getSupportPermissions() {
        // The new HashSet holds every registered permission plus every group key. Changes to it
        // leave the map alone, and the TreeMap ordering is lost.
        return new HashSet(this.permissonsMap.keySet());
    }

    void addAccount() {
        this.permissonsMap.put("mc.permission.READ_ACCOUNT_INFO", "mc.permission-group.READ_ACCOUNT_INFO");
        this.permissonsMap.put("mc.permission-group.READ_ACCOUNT_INFO", "mc.permission-group.READ_ACCOUNT_INFO");
        this.permissionInfoMap.put("mc.permission-group.READ_ACCOUNT_INFO", getPermissionItem("mc.permission-group.READ_ACCOUNT_INFO", "账户信息"));
    }

    public static String[] getAccountPermissions() {
        return new String[]{"mc.permission.READ_ACCOUNT_INFO"};
    }

    void addShopInfo() {
        this.permissonsMap.put("mc.permission.READ_SHOP_INFO", "mc.permission-group.READ_SHOP_INFO");
        this.permissonsMap.put("mc.permission-group.READ_SHOP_INFO", "mc.permission-group.READ_SHOP_INFO");
        this.permissionInfoMap.put("mc.permission-group.READ_SHOP_INFO", getPermissionItem("mc.permission-group.READ_SHOP_INFO", "商户信息"));
    }

    public static String[] getShopInfoPermissions() {
        return new String[]{"mc.permission.READ_SHOP_INFO"};
    }

    void addCalender() {
        this.permissonsMap.put("android.permission.READ_CALENDAR", "android.permission-group.CALENDAR");
        this.permissonsMap.put("android.permission.WRITE_CALENDAR", "android.permission-group.CALENDAR");
        this.permissonsMap.put("android.permission-group.CALENDAR", "android.permission-group.CALENDAR");
        this.permissionInfoMap.put("android.permission-group.CALENDAR", getPermissionItem("android.permission-group.CALENDAR", "日历"));
    }

    public static String[] getCalenderPermissions() {
        return new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
    }

    void addCamera() {
        this.permissonsMap.put("android.permission.CAMERA", "android.permission-group.CAMERA");
        this.permissonsMap.put("android.permission-group.CAMERA", "android.permission-group.CAMERA");
        this.permissionInfoMap.put("android.permission-group.CAMERA", getPermissionItem("android.permission-group.CAMERA", "拍照"));
    }

    public static String[] getCamerPermissions() {
        return new String[]{"android.permission.CAMERA"};
    }

    @SuppressLint({"InlinedApi"})
    void addContacts() {
        this.permissonsMap.put("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS");
        this.permissonsMap.put("android.permission.WRITE_CONTACTS", "android.permission-group.CONTACTS");
        this.permissonsMap.put("android.permission.GET_ACCOUNTS", "android.permission-group.CONTACTS");
        this.permissonsMap.put("android.permission-group.CONTACTS", "android.permission-group.CONTACTS");
        this.permissionInfoMap.put("android.permission-group.CONTACTS", getPermissionItem("android.permission-group.CONTACTS", "联系人"));
    }

    /**
     * Lists fewer names than addContacts registers: GET_ACCOUNTS resolves through the maps but is
     * not in this request list.
     */
    public static String[] getContactsPermissions() {
        return new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    }

    void addLocaiton() {
        this.permissonsMap.put("android.permission.ACCESS_COARSE_LOCATION", "android.permission-group.LOCATION");
        this.permissonsMap.put("android.permission.ACCESS_FINE_LOCATION", "android.permission-group.LOCATION");
        this.permissonsMap.put("android.permission-group.LOCATION", "android.permission-group.LOCATION");
        this.permissionInfoMap.put("android.permission-group.LOCATION", getPermissionItem("android.permission-group.LOCATION", "位置信息"));
    }

    public static String[] getLocationPermissions() {
        return new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    }

    void addMicrophone() {
        this.permissonsMap.put("android.permission.RECORD_AUDIO", "android.permission-group.MICROPHONE");
        this.permissonsMap.put("android.permission-group.MICROPHONE", "android.permission-group.MICROPHONE");
        this.permissionInfoMap.put("android.permission-group.MICROPHONE", getPermissionItem("android.permission-group.MICROPHONE", "录音"));
    }

    public static String[] getMicrophonePermissions() {
        return new String[]{"android.permission.RECORD_AUDIO"};
    }

    @SuppressLint({"InlinedApi"})
    void addPhone() {
        this.permissonsMap.put("android.permission.READ_PHONE_STATE", "android.permission-group.PHONE");
        this.permissonsMap.put("android.permission.CALL_PHONE", "android.permission-group.PHONE");
        // These two call-log entries are replaced if addCallLog runs later, which moves them to
        // the CALL_LOG group. Calling addPhone after addCallLog would move them back, so
        // addCallLog has to come last.
        this.permissonsMap.put("android.permission.READ_CALL_LOG", "android.permission-group.PHONE");
        this.permissonsMap.put("android.permission.WRITE_CALL_LOG", "android.permission-group.PHONE");
        this.permissonsMap.put("com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission-group.PHONE");
        this.permissonsMap.put("android.permission.USE_SIP", "android.permission-group.PHONE");
        this.permissonsMap.put("android.permission.PROCESS_OUTGOING_CALLS", "android.permission-group.PHONE");
        this.permissonsMap.put("android.permission-group.PHONE", "android.permission-group.PHONE");
        this.permissionInfoMap.put("android.permission-group.PHONE", getPermissionItem("android.permission-group.PHONE", "电话"));
    }

    public static String[] getPhonePermissions() {
        // From SDK 28, READ_CALL_LOG is dropped here and requested through getCallLogPermissions
        // instead. Below 28 this list has three entries.
        if (Build.VERSION.SDK_INT >= 28) {
            return new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};
        }
        return new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG"};
    }

    void addCallLog() {
        // TreeMap.put replaces the PHONE value that addPhone stored for these two names. The PHONE
        // group item itself stays in place and still appears in getAllPermissonItems.
        this.permissonsMap.put("android.permission.READ_CALL_LOG", "android.permission-group.CALL_LOG");
        this.permissonsMap.put("android.permission.WRITE_CALL_LOG", "android.permission-group.CALL_LOG");
        this.permissonsMap.put("android.permission-group.CALL_LOG", "android.permission-group.CALL_LOG");
        this.permissionInfoMap.put("android.permission-group.CALL_LOG", getPermissionItem("android.permission-group.CALL_LOG", "通话记录"));
    }

    public static String[] getCallLogPermissions() {
        if (Build.VERSION.SDK_INT >= 28) {
            return new String[]{"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};
        }
        // Below SDK 28 there is no separate call-log list, so the phone list is returned:
        // CALL_PHONE, READ_PHONE_STATE, READ_CALL_LOG.
        return getPhonePermissions();
    }

    @SuppressLint({"InlinedApi"})
    void addSensors() {
        this.permissonsMap.put("android.permission.BODY_SENSORS", "android.permission-group.SENSORS");
        this.permissonsMap.put("android.permission-group.SENSORS", "android.permission-group.SENSORS");
        this.permissionInfoMap.put("android.permission-group.SENSORS", getPermissionItem("android.permission-group.SENSORS", "生命体征相关的传感器"));
    }

    public static String[] getSensorsPermissions() {
        return new String[]{"android.permission.BODY_SENSORS"};
    }

    @SuppressLint({"InlinedApi"})
    void addSMS() {
        this.permissonsMap.put("android.permission.SEND_SMS", "android.permission-group.SMS");
        this.permissonsMap.put("android.permission.RECEIVE_SMS", "android.permission-group.SMS");
        this.permissonsMap.put("android.permission.READ_SMS", "android.permission-group.SMS");
        this.permissonsMap.put("android.permission.RECEIVE_WAP_PUSH", "android.permission-group.SMS");
        this.permissonsMap.put("android.permission.RECEIVE_MMS", "android.permission-group.SMS");
        this.permissonsMap.put("android.permission-group.SMS", "android.permission-group.SMS");
        this.permissionInfoMap.put("android.permission-group.SMS", getPermissionItem("android.permission-group.SMS", "短信"));
    }

    public static String[] getSMSPermissions() {
        // Requests two of the five SMS permissions that addSMS registers.
        return new String[]{"android.permission.SEND_SMS", "android.permission.READ_SMS"};
    }

    void addStorage() {
        this.permissonsMap.put("android.permission.READ_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        this.permissonsMap.put("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        this.permissonsMap.put("android.permission-group.STORAGE", "android.permission-group.STORAGE");
        this.permissionInfoMap.put("android.permission-group.STORAGE", getPermissionItem("android.permission-group.STORAGE", "照片和文件"));
    }

    public static String[] getStoragePermissions() {
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    void addActivityRecognition() {
        this.permissonsMap.put("android.permission.ACTIVITY_RECOGNITION", "android.permission-group.ACTIVITY_RECOGNITION");
        this.permissonsMap.put("android.permission-group.ACTIVITY_RECOGNITION", "android.permission-group.ACTIVITY_RECOGNITION");
        this.permissionInfoMap.put("android.permission-group.ACTIVITY_RECOGNITION", getPermissionItem("android.permission-group.ACTIVITY_RECOGNITION", "行为识别"));
    }

    public static String[] getActivityRecognitionPermissions() {
        return new String[]{"android.permission.ACTIVITY_RECOGNITION"};
    }

    /**
     * Concatenates first and then second, in order. A null array adds nothing, and duplicates are
     * kept. Example: getPermissions(getCamerPermissions(), getMicrophonePermissions()) gives
     * CAMERA then RECORD_AUDIO, and two nulls give an empty array.
     */
    public static String[] getPermissions(String[] first, String[] second) {
        List arrayList = new ArrayList();
        if (first != null) {
            for (String permission : first) {
                arrayList.add(permission);
            }
        }
        if (second != null) {
            for (String permission : second) {
                arrayList.add(permission);
            }
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }
}
