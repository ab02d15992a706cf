/*
 * Holds one switch entry that Gson parses from the goalkeeper config; a non-zero on value enables
 * web prefetch for the matching platform and app ID.
 */
package com.dianping.prenetwork.web;

import android.support.annotation.Keep;

@Keep
public class WebGoalkeeper {

  static {
    com.meituan.android.paladin.PaladinResources.register(
        "8d8cf69f476c6421ed07dc234963ef66");
  }

  public String platform;
  public String appName;
  public int appID;
  public int on;
}
