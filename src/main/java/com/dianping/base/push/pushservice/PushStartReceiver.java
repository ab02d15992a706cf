/*
 * Saves the broadcast's "pushTag" extra in PreferenceStore, then starts push with that tag when a
 * network is connected or stops it otherwise. A missing extra, or a failure while reading it,
 * stores the empty string.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meituan.android.paladin.PaladinResources;

public class PushStartReceiver extends BroadcastReceiver {
    static {
        PaladinResources.record("e82c29dffeb156c1ea57cac756b0afe5");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pushTag = "";
        // A null intent throws here and is caught, which leaves pushTag empty.
        try {
            pushTag = intent.getStringExtra("pushTag");
            if (pushTag == null)
                pushTag = "";
        } catch (Exception e) {
        }
        try {
            // The tag is saved before the connectivity check, so it is stored even when push is
            // then stopped.
            PreferenceStore.getInstance(context).putString("pushTag", pushTag);
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Unlike PhoneStatusReceiver, this receiver has no API-level guard; a failing lookup
            // is caught below, and then neither startPush nor stopPush runs.
            boolean isConnected = (networkInfo != null) && networkInfo.isConnected();
            if (isConnected) {
                PushConfig.startPush(context, pushTag);
            } else {
                PushConfig.stopPush(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
