/*
 * Handles a local broadcast by reading a class name from its "name" extra, creating that
 * InitUnions class by reflection and running doInit on the stored Application.
 */
package com.meituan.android.aurora;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class InitReceiver extends BroadcastReceiver {

    Application application;

    static {
        com.meituan.android.paladin.b.a("cab686e21f2e2e310a9610431631a48b");
    }

    InitReceiver(Application application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String className = intent.getStringExtra("name");
        // A null or empty name is ignored with no error.
        if (TextUtils.isEmpty(className)) {
            return;
        }

        try {
            InitUnions initUnions = (InitUnions) Class.forName(className).newInstance();
            initUnions.doInit(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
