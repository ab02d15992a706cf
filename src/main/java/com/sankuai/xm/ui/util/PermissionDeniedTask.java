/*
 * A callback for missing permissions; handlePermission stores the still-ungranted names before
 * calling run, which here does nothing, so subclasses override it.
 */
package com.sankuai.xm.ui.util;

import java.util.ArrayList;

public class PermissionDeniedTask implements Runnable {
    protected ArrayList<String> needGrantedPermissions;

    public void setNeedGrantedPermissions(final ArrayList<String> needGrantedPermissions) {
        this.needGrantedPermissions = needGrantedPermissions;
    }

    @Override
    public void run() {

    }
}
