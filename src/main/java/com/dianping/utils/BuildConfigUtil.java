/*
 * Reads four feature flags from the app's private preferences file, which is named after the
 * package. Each getter opens that file anew and returns the stored boolean.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class BuildConfigUtil {

  public static boolean getFeatureUpdate(Context context) {
    SharedPreferences sp =
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    // Every flag defaults to false, so a flag whose key was never written reads as off.
    return sp.getBoolean("FEATURE_UPDATE", false);
  }

  public static boolean getFeatureLaunch(Context context) {
    SharedPreferences sp =
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    return sp.getBoolean("FEATURE_LAUNCH", false);
  }

  public static boolean getFeatureRegister(Context context) {
    SharedPreferences sp =
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    return sp.getBoolean("FEATURE_REGISTER", false);
  }

  public static boolean getFeatureSmsShare(Context context) {
    SharedPreferences sp =
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    return sp.getBoolean("FEATURE_SMS_SHARE", false);
  }
}
