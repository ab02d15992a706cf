/*
 * Holds two process-wide boolean switches that start false and change only through their setters.
 * They are plain static fields with no synchronization.
 */
package com.meituan.android.uitool.utils;

public class FeatureFlags {

  static {
    com.meituan.android.paladin.b.a("16d0d15b6164d9e9eb70f5e4b4da2a80");
  }

  private static boolean enabled = false;
  private static boolean visible = false;

  public static boolean getEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean value) {
    enabled = value;
  }

  public static boolean getVisible() {
    return visible;
  }

  public static void setVisible(boolean value) {
    visible = value;
  }
}
