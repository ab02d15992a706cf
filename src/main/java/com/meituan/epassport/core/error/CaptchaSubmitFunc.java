/*
 * Turns a captcha dialog's submitted code into a call to PicCaptchaHelper.applyCaptchaResult. It
 * keeps the builder, request parameters and retry callback that were captured when the captcha was
 * triggered, so the typed code can be merged into the original request.
 */
package com.meituan.epassport.core.error;

import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;

final class CaptchaSubmitFunc implements Func1 {

  private final PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder captchaBuilder;
  private final Map params;
  private final Action1<Map<String, String>> callback;

  public static Func1 create(PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder builder,
                             Map params,
                             Action1<Map<String, String>> callback) {
    return new CaptchaSubmitFunc(builder, params, callback);
  }

  private CaptchaSubmitFunc(PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder builder,
                            Map params,
                            Action1<Map<String, String>> callback) {
    this.captchaBuilder = builder;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public Object call(Object o) {
    // The argument is cast to String, so any other type throws ClassCastException. The result is
    // always null.
    return PicCaptchaHelper.applyCaptchaResult(captchaBuilder, params, callback, (String) o);
  }
}
