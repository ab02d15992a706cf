/*
 * Defers building WeChat bind request parameters: it keeps one OAuth result and, each time a
 * parameter is requested, passes it to WechatBindJSHandler.bindParam.
 */
package com.meituan.passport.jsbridge;

import com.meituan.passport.clickaction.ParamProvider;
import com.meituan.passport.pojo.OAuthResult;

final class WechatBindParamSupplier implements ParamProvider {
  private final OAuthResult result;

  private WechatBindParamSupplier(OAuthResult result) {
    this.result = result;
  }

  public static ParamProvider create(OAuthResult result) {
    return new WechatBindParamSupplier(result);
  }

  @Override
  public Object getParam() {
    return WechatBindJSHandler.bindParam(result);
  }
}
