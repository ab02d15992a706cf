/*
 * Raw Func1 used by onErrorResumeNext that keeps the request parameters so handleSignUpError can
 * offer a retry with them. It casts its argument to Throwable and returns the replacement
 * Observable.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import java.util.Map;

import rx.functions.Func1;

final class SignUpErrorFunc implements Func1 {

  private final RegisterSubAccountPresenterImpl presenter;

  private final Map params;

  private SignUpErrorFunc(RegisterSubAccountPresenterImpl presenter, Map params) {
    this.presenter = presenter;
    this.params = params;
  }

  public static Func1 create(RegisterSubAccountPresenterImpl presenter, Map params) {
    return new SignUpErrorFunc(presenter, params);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object call(Object throwable) {
    return presenter.handleSignUpError(params, (Throwable) throwable);
  }
}
