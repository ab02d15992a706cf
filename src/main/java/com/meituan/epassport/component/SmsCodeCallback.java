/*
 * An Action1 that casts its argument to String and hands it to
 * SMSVerificationFragment.onSmsCodeReceived. A non-String argument throws ClassCastException.
 */
package com.meituan.epassport.component;

/* package */ final class SmsCodeCallback implements rx.functions.Action1 {

   private final SMSVerificationFragment fragment;

   private SmsCodeCallback(SMSVerificationFragment fragment) {
      this.fragment = fragment;
   }

   public static rx.functions.Action1 create(SMSVerificationFragment fragment) {
       return new SmsCodeCallback(fragment);
   }

   @Override
   public void call(Object o) {
      fragment.onSmsCodeReceived((String) o);
   }
}
