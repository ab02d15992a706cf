package com.sankuai.xm.base.util.permission;

import java.util.ArrayList;

/**
 * What runs when PermissionHelper.checkPermissions finds permissions not yet granted; they are in
 * pendingPermissions, set just before run.
 */
public class PermissionCallback implements Runnable {
    protected ArrayList<String> pendingPermissions;

    public void setPendingPermissions(ArrayList<String> permissions) {
        this.pendingPermissions = permissions;
    }

    @Override
    public void run() {
    }
}
