/*
 * A click listener that passes the clicked view on to AbsPrettyLoginActivity.onRegisterClick. It
 * keeps a strong reference to the activity and can only be obtained through the static create
 * factory.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class PrettyLoginClickListener38 implements View.OnClickListener {

   private final AbsPrettyLoginActivity activity;

   private PrettyLoginClickListener38(AbsPrettyLoginActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(AbsPrettyLoginActivity activity) {
       return new PrettyLoginClickListener38(activity);
   }

   @Override
   public void onClick(View view) {
      activity.onRegisterClick(view);
   }
}
