/*
 * Holds only public string constants: a preference store name and a key within it, three
 * environment names, and a second store name, so callers share one spelling of each.
 */
package com.dianping.base.util;

import com.meituan.android.paladin.b;

/**
 * Constant file for SharedPreference manager
 */
public class SPConstants {
  // ===================== SharedPreferences ===================
  public static final String ADCLIENT_SHAREDPREFERENCES_NAME = "environment";
  public static final String ADCLIENT_SHAREDPREFERENCES_KEY = "net";
  public static final String ADCLIENT_ENVIRONMENT_PPE = "ppe";
  public static final String ADCLIENT_ENVIRONMENT_BETA = "beta";
  public static final String ADCLIENT_ENVIRONMENT_PRODUCT = "product";

  public static final String PREF_JSBRIDGE_STORAGE = "jsbridge_storage";

  static {
    b.a("3b7214785ce48c94daca4ab7b23b55b3");
  }
}
