/*
 * Rx success callback that passes each emitted login response to WXLoginPresenter.onLoginSuccess.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class LoginResponseAction implements Action1 {

  private final WXLoginPresenter presenter;

  private LoginResponseAction(WXLoginPresenter presenter) {
    this.presenter = presenter;
  }

  public static Action1 create(WXLoginPresenter presenter) {
    return new LoginResponseAction(presenter);
  }

  @Override
  public void call(Object o) {
    // The cast is unchecked; an emitted object that is not a BizApiResponse fails here with
    // ClassCastException.
    presenter.onLoginSuccess((BizApiResponse<User>) o);
  }
}
