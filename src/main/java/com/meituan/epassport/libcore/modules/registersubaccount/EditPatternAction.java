/*
 * Action that receives each Boolean from the fields' combineLatest stream and passes it to the
 * fragment, which enables or disables the register button.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import rx.functions.Action1;

final class EditPatternAction implements Action1<Boolean> {

  private final EPassportRegisterSubAccountFragment fragment;

  private EditPatternAction(EPassportRegisterSubAccountFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1<Boolean> create(EPassportRegisterSubAccountFragment fragment) {
    return new EditPatternAction(fragment);
  }

  @Override
  public void call(Boolean isEnable) {
    // Called for every recomputed value, so the button follows the fields on each edit.
    fragment.onEditPatternChanged(isEnable);
  }
}
