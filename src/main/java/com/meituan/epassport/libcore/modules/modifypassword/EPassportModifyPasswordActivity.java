/*
 * Hosts the password change screen. It hides the window title, inflates a layout with a container
 * and, only on a fresh start, adds a new EPassportModifyPasswordFragment.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dianping.dppos.R;

public class EPassportModifyPasswordActivity extends AppCompatActivity {

  static {
    com.meituan.android.paladin.PaladinResources.register("a1761cc5edcefa326030d5f8032a3550");
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(com.meituan.android.paladin.PaladinResources.resolveResource(R.layout.epassport_activity_modify_password));

    // A recreated activity gets its fragment back from the fragment manager, so adding one here
    // would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, EPassportModifyPasswordFragment.instance())
          .commitNowAllowingStateLoss();
    }

  }
}
