/*
 * Host activity for sub-account registration: it sets a title-less layout and places
 * EPassportRegisterSubAccountFragment into the container view.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dianping.dppos.R;

public class EPassportRegisterSubAccountActivity extends AppCompatActivity {

  static {
    com.meituan.android.paladin.b.a("46da96ecbd2d13391de07001def1881c");
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView adds content, so this call has to
    // stay first.
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(com.meituan.android.paladin.b.a(R.layout.epassport_activity_register_sub_account));
    // On recreation the FragmentManager restores the fragment itself, so a new one is added only
    // on a fresh start to avoid stacking two.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, EPassportRegisterSubAccountFragment.instance()).commitNowAllowingStateLoss();
    }
  }
}
