/*
 * A View.OnClickListener that forwards each click, with the clicked view, to
 * AbsPrettyLoginActivity.onLoginClick. The constructor is private, so create is the only way to
 * get one, and it holds the activity strongly.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class PrettyLoginClickListener37 implements View.OnClickListener {

   private final AbsPrettyLoginActivity activity;

   private PrettyLoginClickListener37(AbsPrettyLoginActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(AbsPrettyLoginActivity activity) {
       return new PrettyLoginClickListener37(activity);
   }

   @Override
   public void onClick(View view) {
      activity.onLoginClick(view);
   }
}
