/*
 * Exposes one public static BaseDPMapiServiceWrapper slot, which stays null until other code
 * assigns it.
 */
package com.dianping.app;

import com.dianping.dataservice.mapi.BaseDPMapiServiceWrapper;
import com.meituan.android.paladin.b;

public class ServiceManagerHelp {
  public static BaseDPMapiServiceWrapper mapi_orig;

  static {
    b.a("2ffae735a8322beee19f20d44b3f16a9");
  }
}
