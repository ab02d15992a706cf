/*
 * Reads resources from the application context held by ApplicationSingleton, and turns resource
 * ids, view ids and colors into display strings. Failures are printed and turned into an empty
 * string.
 */
package com.meituan.android.uitool.utils;

import android.content.res.Resources;
import android.view.View;

public class ResourceUtils {

  static {
    com.meituan.android.paladin.b.a("e31a38b5af96c93c32502a658b8964db");
  }

  public static Resources getResources2() {
    return ApplicationSingleton.getApplicationContext().getResources();
  }

  public static String getResourceName(int id) {
    Resources res = getResources2();
    try {
      // Skips the lookup for -1 and 0. An id that is not found throws Resources.NotFoundException,
      // which the catch also turns into "".
      if (id == -1 || id == 0) {
        return "";
      }
      return res.getResourceEntryName(id);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static String getViewIdName(View view) {
    try {
      int id = view.getId();
      if (id == -1) {
        return "";
      }
      // Gives the raw id in hex, for example 0x7f0a001c, not its resource entry name; -1 (no id)
      // gives "".
      return "0x" + Integer.toHexString(id);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static String formatColor(int color) {
    // toHexString drops leading zeros, so 0x0000FF00 becomes "#FF00", while 0xFF00FF00 becomes
    // "#FF00FF00".
    return "#" + Integer.toHexString(color).toUpperCase();
  }
}
