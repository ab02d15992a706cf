/*
 * Returns an Activity kept in a package-visible static field, shared by every instance and null
 * until assigned.
 */
package com.meituan.android.aurora;

import android.app.Activity;

public class CurrentActivity extends ActivitySwitchCallbacks {

    static Activity currentActivity;

    static {
        com.meituan.android.paladin.b.a("15512ec287ced659e9af4c1f9caf6cc1");
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
