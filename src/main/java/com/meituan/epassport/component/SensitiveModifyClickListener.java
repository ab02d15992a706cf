/*
 * A click listener bound to one SensetiveModifyFragmentV2 instance. Each click is forwarded, with
 * its view, to the fragment's onSkipClick. The private constructor leaves the static create method
 * as the only factory, and the listener keeps the fragment reachable.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class SensitiveModifyClickListener implements View.OnClickListener {

   private final SensetiveModifyFragmentV2 fragment;

   private SensitiveModifyClickListener(SensetiveModifyFragmentV2 fragment) {
      this.fragment = fragment;
   }

   public static View.OnClickListener create(SensetiveModifyFragmentV2 fragment) {
       return new SensitiveModifyClickListener(fragment);
   }

   @Override
   public void onClick(View view) {
      fragment.onSkipClick(view);
   }
}
