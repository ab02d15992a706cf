/*
 * This Func1 is passed to onErrorResumeNext in PasswordSmsPresenter.requestSms. It hands the
 * stream's Throwable to onSendError, whose Observable either absorbs a captcha error or re-emits
 * it.
 */
package com.meituan.epassport.component;

/* package */ final class ErrorToRetryFunc implements rx.functions.Func1 {

   private final PasswordSmsPresenter presenter;

   private ErrorToRetryFunc(PasswordSmsPresenter presenter) {
      this.presenter = presenter;
   }

   public static rx.functions.Func1 create(PasswordSmsPresenter presenter) {
       return new ErrorToRetryFunc(presenter);
   }

   @Override
   public Object call(Object o) {
      return presenter.onSendError((Throwable) o);
   }
}
