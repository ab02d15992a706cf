/*
 * Action subscribed to throttled register-button clicks; it forwards each one to the fragment,
 * which validates the fields and then starts sign-up.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import rx.functions.Action1;

final class RegisterClickAction implements Action1<Void> {

  private final EPassportRegisterSubAccountFragment fragment;

  private RegisterClickAction(EPassportRegisterSubAccountFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1<Void> create(EPassportRegisterSubAccountFragment fragment) {
    return new RegisterClickAction(fragment);
  }

  @Override
  public void call(Void v) {
    fragment.onRegisterClick(v);
  }
}
