/*
 * Opens a download page when the given scheme matches one of the MT_SCHEME names, ignoring case.
 */
package com.dianping.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.List;

public class MeituanHelper {
    public static final String KAI_DIAN_BAO_DOWNLOAD_URL = "http://download.merchant.example/mobile/download/merchant/android/app";
    public static List<String> MT_SCHEME = Arrays.asList("bizmeituan", "dpmt");

    static {
        b.a("70c3d3b8b001657609f7607f151b0d75");
    }

    public void checkoutScheme(String scheme, Context context) {
        if (scheme == null) {
            return;
        }
        for (String name : MT_SCHEME) {
            if (name.equalsIgnoreCase(scheme)) {
                // Only an Activity context starts the view intent, since the intent does not set
                // FLAG_ACTIVITY_NEW_TASK. Other contexts and null schemes do nothing.
                if (context instanceof Activity) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KAI_DIAN_BAO_DOWNLOAD_URL)));
                }

            }
        }
    }
}
