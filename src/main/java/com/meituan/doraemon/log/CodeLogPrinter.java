/*
 * Sends error logs to NovaCodeLog.e, passing MCLog.class as the source class and the tag and
 * message unchanged.
 */
package com.meituan.doraemon.log;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.paladin.b;

/**
 * Codelog print
 */

class CodeLogPrinter implements IPrinterError {
  static {
    b.a("80f94ad0eb02130466207a4f84e27c92");
  }

  @Override
  public void printError(String tag, String msg) {
    NovaCodeLog.e(MCLog.class, tag, msg);
  }
}
