/*
 * Thin wrappers over Context broadcasting. sendBroadcast builds an implicit intent from an action
 * plus optional extras and sends it as an ordered broadcast with no receiver permission.
 * registerActions registers one receiver for every given action.
 */
package com.dianping.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BroadcastUtils {
    static {
        com.meituan.android.paladin.b.a("fa8f8155eaaed0da618925bf9b8fa9d9");
    }

    public static void sendBroadcast(Context context, String str, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(str);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // As an ordered broadcast, matching receivers run one at a time in priority order.
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * With no actions given, the filter is empty and the receiver matches nothing.
     */
    public static void registerActions(Context context, BroadcastReceiver broadcastReceiver, String... strArr) {
        IntentFilter intentFilter = new IntentFilter();
        for (String addAction : strArr) {
            intentFilter.addAction(addAction);
        }
        context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
