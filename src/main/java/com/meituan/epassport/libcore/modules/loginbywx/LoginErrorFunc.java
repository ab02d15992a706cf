/*
 * Rx onErrorResumeNext function that keeps the login request's parameter map, so
 * WXLoginPresenter.handleLoginError receives both the failure and the exact parameters that
 * produced it.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import java.util.Map;

import rx.functions.Func1;

final class LoginErrorFunc implements Func1 {

  private final WXLoginPresenter presenter;
  private final Map params;

  private LoginErrorFunc(WXLoginPresenter presenter, Map params) {
    this.presenter = presenter;
    this.params = params;
  }

  public static Func1 create(WXLoginPresenter presenter, Map params) {
    return new LoginErrorFunc(presenter, params);
  }

  @Override
  public Object call(Object o) {
    // The returned Observable replaces the failed stream, and what it emits reaches the subscriber
    // set up in submitWXLogin.
    return presenter.handleLoginError(params, (Throwable) o);
  }
}
