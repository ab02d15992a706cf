/*
 * Hosts the contact-name change screen. It hides the window title, inflates a layout with a
 * container, and on a fresh start only, puts a new EPassportModifyNameFragment in it.
 */
package com.meituan.epassport.libcore.modules.modifyname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dianping.dppos.R;

public class EPassportModifyNameActivity extends AppCompatActivity {

  static {
    com.meituan.android.paladin.PaladinResources.register("eaa5424e7617948bf692a23aeeec4969");
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This must come before setContentView, which fixes the window features.
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(com.meituan.android.paladin.PaladinResources.resolveResource(R.layout.epassport_activity_modify_name));
    // A recreated activity gets its fragment back from the fragment manager, so adding one again
    // would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, EPassportModifyNameFragment.instance())
          .commitNowAllowingStateLoss();
    }
  }
}
