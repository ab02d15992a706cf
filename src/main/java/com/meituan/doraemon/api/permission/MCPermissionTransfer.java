/*
 * Translates the mini-app permission names listed in Permission into Android manifest permissions,
 * and checks whether a name is one of those seven. getSystemPermissionInfo returns one or two
 * manifest permissions per name. It returns null for null, for unknown names and for
 * "notification", which maps to no manifest permission here and is recognised separately by
 * isNotificationPermission.
 */
package com.meituan.doraemon.api.permission;

import android.Manifest;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MCPermissionTransfer {

    static {
        b.a("634cf40b8c5fb7db7100e839a3d8ac07");
    }

    private static class Permission {
        public static final String NOTIFICATION = "notification";
        public static final String REMINDER = "reminder";
        public static final String LOCATION = "location";
        public static final String CONTACT = "contact";
        public static final String STORAGE = "storage";
        public static final String MICROPHONE = "microphone";
        public static final String CAMERA = "camera";

        /**
         * isValidPermissionName searches only this array, so a new name constant counts as valid
         * only once it is added here.
         */
        private static final String[] PERMISSIONS = {
                NOTIFICATION, REMINDER, LOCATION, CONTACT, STORAGE, MICROPHONE, CAMERA
        };
    }

    public static List<String> getSystemPermissionInfo(String permission) {
        if (permission == null) {
            return null;
        }
        // The String switch matches with equals and is case-sensitive, so "Camera" falls through
        // to default and returns null.
        switch (permission) {
            case Permission.REMINDER: {
                // "reminder" becomes two entries, READ_CALENDAR and WRITE_CALENDAR, in that order.
                List<String> permissions = new ArrayList<>(2);

                permissions.add(Manifest.permission.READ_CALENDAR);
                permissions.add(Manifest.permission.WRITE_CALENDAR);
                return permissions;
            }

            case Permission.LOCATION:
                // Location maps to ACCESS_FINE_LOCATION alone. The singletonList results cannot be
                // modified, while the two-entry cases return modifiable ArrayLists.
                return Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION);

            case Permission.CONTACT: {
                List<String> permissions = new ArrayList<>(2);
                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.WRITE_CONTACTS);
                return permissions;
            }

            case Permission.MICROPHONE:
                return Collections.singletonList(Manifest.permission.RECORD_AUDIO);

            case Permission.CAMERA:
                return Collections.singletonList(Manifest.permission.CAMERA);

            case Permission.STORAGE: {
                List<String> permissions = new ArrayList<>(2);
                // For example, "storage" yields [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE].
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return permissions;
            }

            default:
                return null;
        }
    }

    public static boolean isNotificationPermission(String permission) {
        return Permission.NOTIFICATION.equals(permission);
    }

    public static boolean isValidPermissionName(String permission) {
        // Exact, case-sensitive linear search; a null argument returns false because equals(null)
        // is false.
        for (String value : Permission.PERMISSIONS) {
            if (value.equals(permission)) {
                return true;
            }
        }
        return false;
    }
}
