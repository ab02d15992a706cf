/*
 * Mini app id and optional entry component that a gray lookup returns.
 */
package com.meituan.doraemon.sdk.ab.entry;

import com.meituan.android.paladin.b;

public class GrayMiniAppConfig {

  public String miniAppId;

  public String entry;

  static {
    b.a("3b1a54dc2cdb233d5837cdb978c0a4fe");
  }

}
