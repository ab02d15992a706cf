/*
 * Keeps two lookup tables. The first resolves a permission name to its group name, and the second
 * resolves a group name to a PermissionItem that holds the group's type and display name. Each add
 * method registers one group: it maps every member permission to the group name, maps the group
 * name to itself, and stores a new item under the group name, so a lookup accepts either a member
 * or a group name. A later add overwrites earlier entries that have the same key, so the order of
 * calls decides which group a shared permission resolves to. The static get*Permissions methods
 * return fixed arrays and cannot read the instance tables.
 */
package com.meituan.doraemon.api.permission.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PermissionRegisterHelper {

    static {
        b.a("ac5cce8c41337eaaafdbcd6bc6bae194");
    }

    /**
     * Keyed only by group name; being a TreeMap, its values come back sorted by group name, which
     * sets the order of getAllPermissonItems.
     */
    private final Map<String, PermissionItem> permissionInfoMap = new TreeMap<>();
    /**
     * Maps member permissions and group names to a group name; group names map to themselves so
     * either form resolves.
     */
    private final Map<String, String> permissonsMap = new TreeMap<>();

    /**
     * <p>Used to initialize item info from permissions set.</p>
     * @param type permission group
     * @param name display name of the group
     */
    private PermissionItem getPermissionItem(String type, String name) {
        // A new item per call, so each group registration holds its own object.
        PermissionItem item = new PermissionItem();
        item.name = name;
        item.type = type;
        return item;
    }

    String getPermissonType(String permission) {
        // Yields null for null input and for any unregistered name; the guard is needed because
        // TreeMap.get(null) throws NullPointerException under natural ordering.
        return permission == null ? null : permissonsMap.get(permission);
    }

    /**
     * 根据原生权限 获取权限组信息 （目前）
     *
     * @return null否则为对应的权限群组对象。
     */
    PermissionItem getPermissonItem(String permissionType) {
        // Tries the argument as a group key first, and on a miss translates it as a member
        // permission. Example: android.permission.CAMERA misses here, resolves to
        // android.permission-group.CAMERA, and that item is returned.
        PermissionItem permissionItem = permissionInfoMap.get(permissionType);
        if (permissionItem == null) {
            String permisson = getPermissonType(permissionType);
            if (permisson != null) {
                permissionItem = permissionInfoMap.get(permisson);
            }
        }
        return permissionItem;
    }

    List<PermissionItem> getAllPermissonItems() {
        List<PermissionItem> permissionItems = new ArrayList<>();
        Collection<PermissionItem> permissions = permissionInfoMap.values();
        for (PermissionItem permissionItem : permissions) {
            // The list holds what clone() returns rather than the stored items, and is a new list
            // on every call.
            permissionItems.add(permissionItem.clone());
        }
        return permissionItems;
    }

    Set<String> getSupportPermissions() {
        // A new HashSet, so changes by the caller do not reach the table; it contains both member
        // permissions and group names, since both are keys.
        return new HashSet<>(permissonsMap.keySet());
    }

    void addAccount() {
        String permisson = "mc.permission-group.READ_ACCOUNT_INFO";
        String permissionType = "mc.permission.READ_ACCOUNT_INFO";
        // Account and shop groups use mc.-prefixed names but share the same tables as the Android
        // groups.
        permissonsMap.put(permissionType, permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "账户信息"));
    }

    public static String[] getAccountPermissions() {
        return new String[]{"mc.permission.READ_ACCOUNT_INFO"};
    }

    void addShopInfo() {
        String permisson = "mc.permission-group.READ_SHOP_INFO";
        String permissionType = "mc.permission.READ_SHOP_INFO";
        permissonsMap.put(permissionType, permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "商户信息"));
    }

    public static String[] getShopInfoPermissions() {
        return new String[]{"mc.permission.READ_SHOP_INFO"};
    }


    //------------Android 系统权限----------------------

    void addCalender() {
        String permisson = "android.permission-group.CALENDAR";
        permissonsMap.put("android.permission.READ_CALENDAR", permisson);
        permissonsMap.put("android.permission.WRITE_CALENDAR", permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "日历"));
    }

    public static String[] getCalenderPermissions() {
        return new String[]{
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR"
        };
    }

    void addCamera() {
        String permisson = "android.permission-group.CAMERA";
        permissonsMap.put("android.permission.CAMERA", permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "拍照"));
    }

    public static String[] getCamerPermissions() {
        return new String[]{"android.permission.CAMERA"};
    }

    @SuppressLint("InlinedApi")
    void addContacts() {
        String permisson = "android.permission-group.CONTACTS";
        permissonsMap.put(Manifest.permission.READ_CONTACTS, permisson);
        permissonsMap.put(Manifest.permission.WRITE_CONTACTS, permisson);
        permissonsMap.put(Manifest.permission.GET_ACCOUNTS, permisson);

        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "联系人"));
    }

    public static String[] getContactsPermissions() {
        return new String[]{
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS"
        };
    }


    void addLocaiton() {
        String permisson = "android.permission-group.LOCATION";
        permissonsMap.put("android.permission.ACCESS_COARSE_LOCATION", permisson);
        permissonsMap.put("android.permission.ACCESS_FINE_LOCATION", permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "位置信息"));
    }

    public static String[] getLocationPermissions() {
        return new String[]{
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        };
    }

    void addMicrophone() {
        String permisson = "android.permission-group.MICROPHONE";
        permissonsMap.put("android.permission.RECORD_AUDIO", permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "录音"));
    }

    public static String[] getMicrophonePermissions() {
        return new String[]{"android.permission.RECORD_AUDIO"};
    }

    @SuppressLint("InlinedApi")
    void addPhone() {
        String permisson = "android.permission-group.PHONE";
        permissonsMap.put(Manifest.permission.READ_PHONE_STATE, permisson);
        permissonsMap.put(Manifest.permission.CALL_PHONE, permisson);

        // These two keys are put in the phone group here; if addCallLog runs later, its puts
        // overwrite them and move them to the call-log group, while the phone item itself stays.
        permissonsMap.put(Manifest.permission.READ_CALL_LOG, permisson);
        permissonsMap.put(Manifest.permission.WRITE_CALL_LOG, permisson);
        permissonsMap.put(Manifest.permission.ADD_VOICEMAIL, permisson);
        permissonsMap.put(Manifest.permission.USE_SIP, permisson);
        permissonsMap.put(Manifest.permission.PROCESS_OUTGOING_CALLS, permisson);

        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "电话"));
    }

    public static String[] getPhonePermissions() {
        return new String[]{
                "android.permission.CALL_PHONE",
                "android.permission.READ_PHONE_STATE"
        };
    }

    void addCallLog() {
        String permisson = "android.permission-group.CALL_LOG";
        // Overwrites any phone-group mapping for these two keys, so it must run after addPhone for
        // them to resolve to the call-log group.
        permissonsMap.put(Manifest.permission.READ_CALL_LOG, permisson);
        permissonsMap.put(Manifest.permission.WRITE_CALL_LOG, permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "通话记录"));
    }

    public static String[] getCallLogPermissions() {
        // From Android 9 (P) the call-log pair is returned; on older releases the result is the
        // phone pair, CALL_PHONE and READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new String[]{
                    "android.permission.READ_CALL_LOG",
                    "android.permission.WRITE_CALL_LOG"
            };
        } else {
            return getPhonePermissions();
        }
    }

    @SuppressLint("InlinedApi")
    void addSensors() {
        String permisson = "android.permission-group.SENSORS";
        permissonsMap.put(Manifest.permission.BODY_SENSORS, permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "生命体征相关的传感器"));
    }

    public static String[] getSensorsPermissions() {
        // Below KITKAT_WATCH the result is an empty array, not null, so callers can iterate it
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return new String[]{"android.permission.BODY_SENSORS"};
        } else {
            return new String[0];
        }
    }

    @SuppressLint("InlinedApi")
    void addSMS() {
        String permisson = "android.permission-group.SMS";
        permissonsMap.put(Manifest.permission.SEND_SMS, permisson);
        permissonsMap.put(Manifest.permission.RECEIVE_SMS, permisson);
        permissonsMap.put(Manifest.permission.READ_SMS, permisson);
        permissonsMap.put(Manifest.permission.RECEIVE_WAP_PUSH, permisson);
        permissonsMap.put(Manifest.permission.RECEIVE_MMS, permisson);
        // As in every add method, the group maps to itself so getPermissonType accepts the group
        // name too.
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "短信"));
    }

    public static String[] getSMSPermissions() {
        return new String[]{
                "android.permission.SEND_SMS",
                "android.permission.READ_SMS"
        };
    }

    void addStorage() {
        String permisson = "android.permission-group.STORAGE";
        permissonsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, permisson);
        permissonsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "照片和文件"));
    }

    public static String[] getStoragePermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    void addActivityRecognition() {
        String permisson = "android.permission-group.ACTIVITY_RECOGNITION";
        String permissionType = "android.permission.ACTIVITY_RECOGNITION";
        permissonsMap.put(permissionType, permisson);
        permissonsMap.put(permisson, permisson);
        permissionInfoMap.put(permisson, getPermissionItem(permisson, "行为识别"));
    }

    public static String[] getActivityRecognitionPermissions() {
        return new String[]{"android.permission.ACTIVITY_RECOGNITION"};
    }

    /**
     * 拼接 platform 权限
     */
    public static String[] getPermissions(String[] first, String[] second) {
        // Keeps elements of first before those of second, skips a null array and keeps duplicates.
        // Example: {A} and {B, C} give {A, B, C}; null and null give an empty array.
        List<String> arrayList = new ArrayList<String>();
        if (first != null) {
            for (String str : first) {
                arrayList.add(str);
            }
        }
        if (second != null) {
            for (String str : second) {
                arrayList.add(str);
            }
        }
        return arrayList.toArray(new String[arrayList.size()]);
    }
}
