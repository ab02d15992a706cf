/*
 * Success subscriber at the end of the sign-up chain; it hands each typed response to the
 * presenter, which passes the data on to the view.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class SignUpSuccessAction implements Action1<BizApiResponse<SubAccountBean>> {

  private final RegisterSubAccountPresenterImpl presenter;

  private SignUpSuccessAction(RegisterSubAccountPresenterImpl presenter) {
    this.presenter = presenter;
  }

  public static Action1<BizApiResponse<SubAccountBean>> create(RegisterSubAccountPresenterImpl presenter) {
    return new SignUpSuccessAction(presenter);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void call(BizApiResponse<SubAccountBean> response) {
    // The whole response is passed on; the presenter unwraps it with getData before calling the
    // view.
    presenter.onSignUpResponse(response);
  }
}
