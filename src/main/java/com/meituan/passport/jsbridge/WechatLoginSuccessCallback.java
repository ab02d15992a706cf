/*
 * Adapts an untyped SuccessCallback to WechatLoginJSHandler by casting each result to User and
 * forwarding it to onLoginSuccess, so a non-null result of another type raises ClassCastException.
 */
package com.meituan.passport.jsbridge;

import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.pojo.User;

final class WechatLoginSuccessCallback implements SuccessCallback {
  private final WechatLoginJSHandler handler;

  private WechatLoginSuccessCallback(WechatLoginJSHandler handler) {
    this.handler = handler;
  }

  public static SuccessCallback create(WechatLoginJSHandler handler) {
    return new WechatLoginSuccessCallback(handler);
  }

  @Override
  public void onSuccess(Object result) {
    handler.onLoginSuccess((User)result);
  }
}
