/*
 * Rx error callback that casts the stream's terminal error to Throwable and passes it to
 * WXLoginPresenter.onLoginFailure.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import rx.functions.Action1;

final class LoginErrorAction implements Action1 {

  private final WXLoginPresenter presenter;

  private LoginErrorAction(WXLoginPresenter presenter) {
    this.presenter = presenter;
  }

  public static Action1 create(WXLoginPresenter presenter) {
    return new LoginErrorAction(presenter);
  }

  @Override
  public void call(Object o) {
    presenter.onLoginFailure((Throwable) o);
  }
}
