/*
 * Opens a fixed download page through an ACTION_VIEW intent when the given scheme matches one of
 * the listed schemes, ignoring case.
 */
package com.dianping.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class MeituanHelper {
    public final static String KAI_DIAN_BAO_DOWNLOAD_URL = "http://download.example/mobile/download/merchant/android/app";
    /**
     * Holds two distinct values, so one scheme matches at most one entry and starts at most one
     * intent.
     */
    public static List<String> MT_SCHEME = Arrays.asList("bizmeituan", "dpmt");

    /**
     * check scheme between meituan and dianping
     *
     * @param scheme
     */
    public void checkoutScheme(String scheme, Context context) {
        if (scheme != null) {
            for (String mt_scheme : MT_SCHEME) {
                // Only an Activity context starts the intent; any other context, or a null scheme,
                // does nothing.
                if (mt_scheme.equalsIgnoreCase(scheme) && context instanceof Activity) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KAI_DIAN_BAO_DOWNLOAD_URL)));
                }
            }
        }
    }
}
