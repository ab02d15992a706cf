/*
 * Holds one schemeUrls entry that Gson parses: the page URL, an optional config URL and the
 * timestamp used to decide whether the stored config is stale.
 */
package com.dianping.prenetwork.web;

import android.support.annotation.Keep;

@Keep
public class WebSchemeBrief {
  static {
    com.meituan.android.paladin.PaladinResources.register(
        "2dd6adadb112cb7f4c85be63d6bbf501");
  }

  public String schemeUrl;
  public String pnConfigUrl;
  public long updateTimestamp;
}
