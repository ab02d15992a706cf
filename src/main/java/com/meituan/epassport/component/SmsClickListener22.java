/*
 * A click listener whose only job is to call SMSVerificationFragment.onSubmitClick with the
 * clicked view. The fragment is fixed at creation through create, since the constructor is
 * private.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class SmsClickListener22 implements View.OnClickListener {

   private final SMSVerificationFragment fragment;

   private SmsClickListener22(SMSVerificationFragment fragment) {
      this.fragment = fragment;
   }

   public static View.OnClickListener create(SMSVerificationFragment fragment) {
       return new SmsClickListener22(fragment);
   }

   @Override
   public void onClick(View view) {
      fragment.onSubmitClick(view);
   }
}
