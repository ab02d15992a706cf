/*
 * Click listener for the action bar's left image that forwards to the fragment, which closes the
 * host activity unless it is already finishing.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import android.view.View;

final class LeftImageClickListener implements View.OnClickListener {

  private final EPassportRegisterSubAccountFragment fragment;

  private LeftImageClickListener(EPassportRegisterSubAccountFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(EPassportRegisterSubAccountFragment fragment) {
    return new LeftImageClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.onLeftImageClick(v);
  }
}
