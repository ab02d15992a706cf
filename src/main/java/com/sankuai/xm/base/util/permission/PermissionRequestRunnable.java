/*
 * Carries the list of permissions still missing to a callback: setPermissions stores it, and an
 * overriding run uses it, since run does nothing here.
 */
package com.sankuai.xm.base.util.permission;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class PermissionRequestRunnable implements Runnable {

    protected ArrayList<String> permissions;

    static {
        b.a("1dd4fae57038e528c282e5255c47fe3c");
    }

    @Override
    public void run() {
    }

    public void setPermissions(ArrayList<String> requestPermissions) {
        this.permissions = requestPermissions;
    }
}
