package com.meituan.android.mtnb.system;

/** Told whether the contacts permission the bridge asked for was granted. */
public interface ContactsPermissionListener {
    void onResult(boolean granted);
}
