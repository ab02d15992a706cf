/*
 * A serializable holder for one lock flag per bundle, starting unlocked; BundleDebugInfoStore
 * writes these objects as JSON and reads them back.
 */
package com.meituan.android.mrn.debug;

import com.meituan.android.paladin.b;

import java.io.Serializable;

/**
 * 存储的BundleDebugInfo对象
 */
public class BundleDebugInfo implements Serializable {

    private boolean isLocked;

    {
        isLocked = false;
    }

    static {
        b.a("a262139edc8442836dbc02311cbc2b11");
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }
}
