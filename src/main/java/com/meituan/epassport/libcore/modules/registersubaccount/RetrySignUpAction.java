/*
 * Retry hook handed to ErrorTransformer: calling it sends sign-up again with the same parameter
 * map, which adds a new request subscription in the presenter.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import java.util.Map;

import rx.functions.Action1;

final class RetrySignUpAction implements Action1<Map<String, String>> {

  private final RegisterSubAccountPresenterImpl presenter;

  private RetrySignUpAction(RegisterSubAccountPresenterImpl presenter) {
    this.presenter = presenter;
  }

  public static Action1<Map<String, String>> create(RegisterSubAccountPresenterImpl presenter) {
    return new RetrySignUpAction(presenter);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void call(Map<String, String> params) {
    presenter.requestSignUp(params);
  }
}
