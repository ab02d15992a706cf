/*
 * The click listener that WeakPasswordFragment sets as its toolbar's left-image action. A click
 * calls the fragment's onLogoutClick, which starts a logout and dismisses the dialog.
 */
package com.meituan.epassport.component;

import android.view.View;

/* package */ final class WeakPasswordClickListener implements View.OnClickListener {

   private final WeakPasswordFragment fragment;

   private WeakPasswordClickListener(WeakPasswordFragment fragment) {
      this.fragment = fragment;
   }

   public static View.OnClickListener create(WeakPasswordFragment fragment) {
       return new WeakPasswordClickListener(fragment);
   }

   @Override
   public void onClick(View view) {
      fragment.onLogoutClick(view);
   }
}
