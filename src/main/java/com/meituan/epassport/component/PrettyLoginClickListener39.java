/*
 * Forwards clicks to AbsPrettyLoginActivity.onForgetPasswordClick along with the view that was
 * clicked. Instances come only from create, because the constructor is private, and each one keeps
 * the activity it was given.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class PrettyLoginClickListener39 implements View.OnClickListener {

   private final AbsPrettyLoginActivity activity;

   private PrettyLoginClickListener39(AbsPrettyLoginActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(AbsPrettyLoginActivity activity) {
       return new PrettyLoginClickListener39(activity);
   }

   @Override
   public void onClick(View view) {
      activity.onForgetPasswordClick(view);
   }
}
