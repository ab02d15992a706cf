package com.meituan.doraemon.log;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

/**
 * MC Babel print
 */

class BabelPrinter implements IPrinterError {
  static {
    b.a("dddf5ce274171642faa429c6e100e954");
  }

  public static final String BABEL_TAG = "MCThrowable";

  /**
   * <p>
   * msg = ${key}=${MSG}, only the part after the first '=' is reported
   * extra: MCTag = tag
   * </p>
   */
  @Override
  public void printError(String tag, String msg) {
    String message = null;
    // A null msg reports nothing at all.
    if (msg != null) {
      // For example, "k=a=b" reports "a=b". With no '=', or '=' at index 0, the report is still
      // sent with a null message.
      int messageStart = msg.indexOf("=");
      if (messageStart > 0) {
        message = msg.substring(messageStart + 1);
      }

      Map<String, Object> tags = new HashMap<>(1);
      tags.put("MCTag", tag);
      Babel.logRT(BABEL_TAG, message, tags);
    }
  }
}
