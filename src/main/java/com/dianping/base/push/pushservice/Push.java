package com.dianping.base.push.pushservice;

import android.content.Context;

/**
 * Entry point of the push service. Only the members the settings and diagnosis screens call:
 * the token the push server handed this device, as the service stored it ("" before any).
 */
public class Push {

    public static String getToken(Context context) {
        return PreferenceStore.getInstance(context).getString("pushToken", "");
    }
}
