/*
 * Forwards every click, along with its view, to V2LoginActivity.onWarningClick. The activity is
 * captured once in create, the only factory, because the constructor is private.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class V2LoginClickListener implements View.OnClickListener {

   private final V2LoginActivity activity;

   private V2LoginClickListener(V2LoginActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(V2LoginActivity activity) {
       return new V2LoginClickListener(activity);
   }

   @Override
   public void onClick(View view) {
      activity.onWarningClick(view);
   }
}
