/*
 * A View.OnClickListener that routes every click to AbsPrettyLoginActivity.onOtherLoginClick,
 * passing the clicked view through. Build it through create, since the constructor is private, and
 * note that it holds the activity.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class PrettyLoginClickListener40 implements View.OnClickListener {

   private final AbsPrettyLoginActivity activity;

   private PrettyLoginClickListener40(AbsPrettyLoginActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener create(AbsPrettyLoginActivity activity) {
       return new PrettyLoginClickListener40(activity);
   }

   @Override
   public void onClick(View view) {
      activity.onOtherLoginClick(view);
   }
}
