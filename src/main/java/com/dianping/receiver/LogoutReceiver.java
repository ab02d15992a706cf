/*
 * Maps three broadcast actions to LogoutHelper calls, each given the application context:
 * clearcache runs logout3, logout runs requestLogout, switchaccount runs logoutAndReset; any other
 * action is ignored.
 */
package com.dianping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.utils.LogoutHelper;
import com.meituan.android.paladin.b;

public class LogoutReceiver extends BroadcastReceiver {
    static {
        b.a("17934c2f57f58974a6b5e3afdff2ffdf");
    }

    public LogoutReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the equals checks, so the broadcast does nothing.
        String action = intent.getAction();
        if ("com.dianping.merchant.clearcache".equals(action)) {
            LogoutHelper.logout3(context.getApplicationContext());
        } else if ("com.dianping.merchant.logout".equals(action)) {
            LogoutHelper.requestLogout(context.getApplicationContext());
        } else if ("com.dianping.merchant.switchaccount".equals(action)) {
            LogoutHelper.logoutAndReset(context.getApplicationContext());
        }
    }
}
