/*
 * Adapts the picture-captcha dialog callback into an RxJava Func1. The value the user enters is
 * forwarded, together with the captcha config builder, to PasswordSmsPresenter.retryWithCaptcha,
 * which sends the SMS request again.
 */
package com.meituan.epassport.component;

import com.meituan.epassport.core.error.PicCaptchaHelper;

/* package */ final class CaptchaRetryFunc implements rx.functions.Func1 {

   private final PasswordSmsPresenter presenter;
   private final PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder captchaInfo;

   private CaptchaRetryFunc(PasswordSmsPresenter presenter, PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder captchaInfo) {
      this.presenter = presenter;
      this.captchaInfo = captchaInfo;
   }

   public static rx.functions.Func1 create(PasswordSmsPresenter presenter, PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder captchaInfo) {
       return new CaptchaRetryFunc(presenter, captchaInfo);
   }

   @Override
   public Object call(Object o) {
      // The argument is cast to String, so any other input type throws ClassCastException. The
      // returned Void is always null.
      return presenter.retryWithCaptcha(captchaInfo, (String) o);
   }
}
