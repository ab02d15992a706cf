/*
 * Routes a click to SMSVerificationFragment.onNextClick, passing the view through. It keeps a
 * strong reference to the fragment and is built only through the static create method.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class SmsClickListener21 implements View.OnClickListener {

   private final SMSVerificationFragment fragment;

   private SmsClickListener21(SMSVerificationFragment fragment) {
      this.fragment = fragment;
   }

   public static View.OnClickListener create(SMSVerificationFragment fragment) {
       return new SmsClickListener21(fragment);
   }

   @Override
   public void onClick(View view) {
      fragment.onNextClick(view);
   }
}
