/*
 * Action subscribed to throttled clicks on the dialing-code area; it forwards each click to the
 * fragment, which shows the code popup if one was created.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import rx.functions.Action1;

final class InterCodeClickAction implements Action1<Void> {

  private final EPassportRegisterSubAccountFragment fragment;

  private InterCodeClickAction(EPassportRegisterSubAccountFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1<Void> create(EPassportRegisterSubAccountFragment fragment) {
    return new InterCodeClickAction(fragment);
  }

  @Override
  public void call(Void v) {
    fragment.onInterCodeClick(v);
  }
}
