/*
 * Rx action that resubmits a WeChat login: each parameter map it receives goes to
 * WXLoginPresenter.submitWXLogin, starting a new request.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import java.util.Map;

import rx.functions.Action1;

final class LoginWithMapAction implements Action1 {

  private final WXLoginPresenter presenter;

  private LoginWithMapAction(WXLoginPresenter presenter) {
    this.presenter = presenter;
  }

  public static Action1 create(WXLoginPresenter presenter) {
    return new LoginWithMapAction(presenter);
  }

  @Override
  public void call(Object o) {
    presenter.submitWXLogin((Map) o);
  }
}
