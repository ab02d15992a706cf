/*
 * A CountdownButton.CompletionListener that calls SMSVerificationFragment.onCountdownFinished
 * whenever the button reports its countdown as completed. It can only be created through create,
 * because the constructor is private, and it holds the fragment strongly.
 */
package com.meituan.epassport.component;

import com.meituan.epassport.core.view.CountdownButton;

/* package */ final class SmsCountdownFinishListener implements CountdownButton.CompletionListener {

   private final SMSVerificationFragment fragment;

   private SmsCountdownFinishListener(SMSVerificationFragment fragment) {
      this.fragment = fragment;
   }

   public static CountdownButton.CompletionListener create(SMSVerificationFragment fragment) {
       return new SmsCountdownFinishListener(fragment);
   }

   @Override
   public void onCompleted() {
      fragment.onCountdownFinished();
   }
}
