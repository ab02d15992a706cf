/*
 * Builds an identifier string of the form "dp/<package name>/<version name>" from the running
 * application's package and the version reported by Environment.
 */
package com.dianping.base.util.web;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.meituan.android.paladin.b;

public class Utils {

  static {
    b.a("8244e66d459c5e4501961fbb4c8c42a8");
  }

  public static String ua() {
    return "dp/" + DPApplication.instance().getPackageName() + "/"
        + Environment.versionName();
  }

}
