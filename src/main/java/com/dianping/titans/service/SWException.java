/*
 * Unchecked exception carrying an integer code, such as OfflineResponseManager's ERROR_ constants,
 * together with an optional message and cause that getCode and the standard accessors expose.
 */
package com.dianping.titans.service;

import com.meituan.android.paladin.b;

public class SWException extends RuntimeException {
  private final int code;

  static {
    b.a("8ee9236a73849940f3fbd7cb8fed6007");
  }

  public SWException(int code, String detailMessage) {
    this(code, detailMessage, null);
  }

  public SWException(int code, Throwable throwable) {
    this(code, null, throwable);
  }

  public SWException(int code, String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
