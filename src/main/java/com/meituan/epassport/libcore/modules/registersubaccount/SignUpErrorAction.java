/*
 * Error subscriber at the end of the sign-up chain; it passes any error not replaced by
 * handleSignUpError on to the presenter, which reports it to the view.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import rx.functions.Action1;

final class SignUpErrorAction implements Action1<Throwable> {

  private final RegisterSubAccountPresenterImpl presenter;

  private SignUpErrorAction(RegisterSubAccountPresenterImpl presenter) {
    this.presenter = presenter;
  }

  public static Action1<Throwable> create(RegisterSubAccountPresenterImpl presenter) {
    return new SignUpErrorAction(presenter);
  }

  @Override
  public void call(Throwable throwable) {
    presenter.onSignUpError(throwable);
  }
}
