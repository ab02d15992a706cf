/*
 * Writes info and error logs to Logan through the same call, so the two levels are not told apart
 * here.
 */
package com.meituan.doraemon.log;

import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;

class LoganPrinter implements IPrinterError, IPrinterInfo {
  static {
    b.a("243eef3f36b9f175389c7ee9622df76c");
  }

  @Override
  public void printInfo(String tag, String msg) {
    printError(tag, msg);
  }

  @Override
  public void printError(String tag, String msg) {
    String transferMsg;
    StringBuilder transfer = new StringBuilder();
    // An empty or null tag is left out; tag "net" with message "ok" becomes "[net]ok", and a null
    // message appends the text "null".
    if (!TextUtils.isEmpty(tag)) {
      transfer.append("[").append(tag).append("]");
    }
    transfer.append(msg);
    transferMsg = transfer.toString();
    Logan.w(transferMsg, 2);
  }
}
