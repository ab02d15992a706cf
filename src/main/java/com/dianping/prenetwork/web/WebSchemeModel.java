/*
 * Holds one web page's downloaded prefetch config text, with the URL it came from and its
 * timestamp. Gson writes it to disk and reads it back, and its timestamp and config URL are
 * compared to decide when to download again.
 */
package com.dianping.prenetwork.web;

import android.support.annotation.Keep;

@Keep
public class WebSchemeModel {

  static {
    com.meituan.android.paladin.PaladinResources.register(
        "47c739621f2854131a8a9e651f140918");
  }

  public String schemeUrl;
  public String configs;
  public String pnConfigUrl;
  public long updateTimestamp;

  public WebSchemeModel(String schemeUrl, String configs, String pnConfigUrl,
      long updateTimestamp) {
    this.schemeUrl = schemeUrl;
    this.configs = configs;
    this.pnConfigUrl = pnConfigUrl;
    this.updateTimestamp = updateTimestamp;
  }
}
