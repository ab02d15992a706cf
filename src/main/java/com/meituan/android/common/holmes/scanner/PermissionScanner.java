/*
 * Reports whether the app holds Android permissions, as a map from permission name to "true" or
 * "false". A non-empty name checks only that one permission, whether or not the manifest requests
 * it; an empty or null name checks every non-empty permission the app's own package requests. A
 * missing context, package info or request list is signalled by a RuntimeException, not by an
 * empty map.
 */
package com.meituan.android.common.holmes.scanner;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

public class PermissionScanner {
    static {
        PaladinResources.register("d2f473978281a37db3ce02d716261a87");
    }


    /**
     * Example: name "android.permission.CAMERA" while that permission is granted gives a one-entry
     * map {"android.permission.CAMERA": "true"}.
     */
    public static Map<String, String> getPermissionInfo(String name) {
        if (Holmes.getContext() == null) {
            throw new RuntimeException("context is null");
        }

        Map<String, String> result = new HashMap<>();

        if (!TextUtils.isEmpty(name)) {
            result.put(name, String.valueOf(android.support.v4.content.ContextCompat.checkSelfPermission(Holmes.getContext(), name) == PackageManager.PERMISSION_GRANTED));
        } else {// all permissions from PackageManager
            PackageManager pm = Holmes.getContext().getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // NameNotFoundException is dropped here and surfaces as the RuntimeException
                // below, so callers see a single failure type.
                packageInfo = pm.getPackageInfo(Holmes.getContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException ignore) {
            }
            if (packageInfo == null) {
                throw new RuntimeException("PackageInfo is null");
            }

            String[] requestedPermissions = packageInfo.requestedPermissions;
            // requestedPermissions is null when the manifest requests nothing, which is thrown as
            // an error rather than returned as an empty map.
            if (requestedPermissions == null) {
                throw new RuntimeException("no permissions");
            }

            // Results go into a HashMap, so duplicate names collapse to one entry and the request
            // order is not kept.
            for (String str : requestedPermissions) {
                if (!TextUtils.isEmpty(str)) {
                    boolean havePermission = android.support.v4.content.ContextCompat.checkSelfPermission(Holmes.getContext(), str) == PackageManager.PERMISSION_GRANTED;
                    result.put(str, String.valueOf(havePermission));
                }
            }

        }
        return result;
    }
}
