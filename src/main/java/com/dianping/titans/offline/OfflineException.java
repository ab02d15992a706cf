/*
 * Unchecked exception that carries an integer error code along with the usual message and cause;
 * the two shorter constructors leave either the message or the cause null.
 */
package com.dianping.titans.offline;

public class OfflineException extends RuntimeException {
  static {
    com.meituan.android.paladin.b.a("0cb0bb59f45d98affc328427723877f3");
  }

  private final int code;

  public OfflineException(int code, String msg) {
    this(code, msg, null);
  }

  public OfflineException(int code, Throwable offlineCause) {
    this(code, null, offlineCause);
  }

  public OfflineException(int code, String msg, Throwable offlineCause) {
    super(msg, offlineCause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
