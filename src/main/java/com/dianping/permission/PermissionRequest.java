/*
 * Holds one runtime-permission request: the callback, request code, permission names with their
 * descriptions, and a map of per-permission outcomes. Only the nested Builder can create one, and
 * it checks the arguments first. The constructor marks every permission as PERMISSION_DENIED.
 * Callers then record real outcomes with putResult. dispatchResults sends the recorded names and
 * outcomes to the callback, and dispatchDenied sends the same names with every outcome forced to
 * denied.
 */
package com.dianping.permission;

import android.content.pm.PackageManager;

import com.dianping.util.PermissionCallbacks;
import com.meituan.android.paladin.PaladinResources;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionRequest {

    private PermissionCallbacks.PermissionCallback callback;
    private int requestCode;
    private String[] permissions;
    private String[] permissionDescs;
    private String rationale;
    /**
     * Outcome per permission name. initResults fills it at construction and putResult overwrites
     * entries.
     */
    private Map<String, Integer> permissionResults;
    /**
     * Count of names added by initResults. It sets the array length used by getPermissionNames,
     * getResults and dispatchDenied.
     */
    private int resultCount = 0;

    static {
        PaladinResources.register("54eb865a032854d865a532f73890322e");
    }

    private PermissionRequest(PermissionCallbacks.PermissionCallback callback, int requestCode, String[] permissions, String[] permissionDescs, String rationale) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.permissionDescs = permissionDescs;
        this.rationale = rationale;
        initResults();
    }

    /**
     * A null or empty permission array leaves an empty map and resultCount at 0, so both result
     * arrays come out empty.
     */
    private void initResults() {
        permissionResults = new HashMap<>();
        if (permissions == null || permissions.length == 0) return;
        for (String permission: permissions) {
            permissionResults.put(permission, PackageManager.PERMISSION_DENIED);
            resultCount ++;
        }
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissionDescs() {
        return permissionDescs;
    }

    public void setPermissionDescs(String[] permissionDescs) {
        this.permissionDescs = permissionDescs;
    }

    public String getRationale() {
        return rationale;
    }

    /**
     * Replacing the value of an existing key leaves the HashMap's iteration order unchanged, so
     * names and outcomes still line up afterwards.
     */
    public void putResult(String permission, int result) {
        if (permissionResults != null) {
            permissionResults.put(permission, result);
        }
    }

    /**
     * Names come out in HashMap iteration order, not request order. getResults walks the same
     * unchanged map, so index i here matches index i there.
     */
    public String[] getPermissionNames() {
        String[] permissionNames = new String[resultCount];
        if (permissionResults == null || resultCount <= 0) {
            return permissionNames;
        }
        permissionNames = permissionResults.keySet().toArray(new String[resultCount]);
        return permissionNames;
    }

    public int[] getResults() {
        int[] results = new int[resultCount];
        if (permissionResults == null || resultCount <= 0) {
            return results;
        }
        // values() iterates in the same order as keySet(), which keeps each outcome next to its
        // name from getPermissionNames.
        Integer[] resultArray = permissionResults.values().toArray(new Integer[resultCount]);
        for(int i = 0; i < resultCount; i ++) {
            results[i] = resultArray[i];
        }

        return results;
    }

    public void dispatchResults() {
        if (callback == null) return;
        // Passes the same request code the Builder was given, so the receiver can match the answer
        // to its request.
        callback.onPermissionCheckCallback(requestCode, getPermissionNames(), getResults());
    }

    /**
     * Ignores any outcomes recorded with putResult and reports every permission as denied.
     */
    public void dispatchDenied() {
        if (callback == null) return;
        int[] results = new int[resultCount];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        callback.onPermissionCheckCallback(requestCode, getPermissionNames(), results);
    }

    public static class Builder {
        private PermissionCallbacks.PermissionCallback callback;
        private int requestCode;
        private String[] permissions;
        private String[] permissionDescs;
        private String rationale;

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setPermissions(String ... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setPermissionDescs(String ... permissionDescs) {
            this.permissionDescs = permissionDescs;
            return this;
        }

        public Builder setCallback(PermissionCallbacks.PermissionCallback callback) {
            this.callback = callback;
            return this;
        }


        /**
         * Fails unless there is a callback, at least one permission, and exactly one description
         * per permission; for example, 2 permissions with 1 description throws.
         */
        public PermissionRequest build() {
            if (callback == null || permissions == null || permissions.length == 0 ||
                    permissionDescs == null || permissions.length != permissionDescs.length) {
                throw new IllegalArgumentException("permission request build failed: params error");
            }
            return new PermissionRequest(callback, requestCode, permissions, permissionDescs, rationale);
        }
    }
}
