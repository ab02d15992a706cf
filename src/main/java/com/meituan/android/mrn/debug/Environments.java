/*
 * Static helpers that decide whether the app is a debuggable build, an online build or in a debug
 * state. They also read and write a debug-kit switch kept in MRN CIP storage under mrn_debug_kit.
 * Each check catches exceptions and returns a fixed answer instead of throwing.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.paladin.b;

public final class Environments {

  public static boolean DEBUG = false;
  public static boolean APP_DEBUG = false;
  public static boolean APP_ONLINE = true;

  static {
    b.a("6373eeff97ac524c2e8a5b924cd9fe02");
  }

  public static void setDebugkitEnable(Context context, boolean debugkitEnable) {
    MRNCIPStorageCenter.setBoolean(context, "mrn_debug_kit", debugkitEnable);
  }

  public static boolean isDebugkitEnable(Context context) {
    return MRNCIPStorageCenter.getBoolean(context, "mrn_debug_kit", false);
  }

  public static boolean isDebug(Context appContext) {
    try {
      // Tests the FLAG_DEBUGGABLE bit of the application info; a null context throws, and the
      // throw is reported as false.
      return (appContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean isOnline(Context context) {
    try {
      boolean debug = isDebug(context);
      boolean internalApp = AppProvider.instance().isInternalApp();
      // Online means neither debuggable nor an internal app, and any exception counts as online.
      return !debug && !internalApp;
    } catch (Exception e) {
      return true;
    }
  }

  public static boolean isDebugState(Context context) {
    try {
      // True when the app is debuggable or the debug kit is switched on; the debug kit is read
      // with false as its default.
      return isDebug(context) || isDebugkitEnable(context);
    } catch (Exception e) {
      return false;
    }
  }
}
