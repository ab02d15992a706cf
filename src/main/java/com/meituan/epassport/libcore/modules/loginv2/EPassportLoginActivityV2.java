/*
 * Hosts EPassportLoginFragmentV2 in the container, reusing one already restored there, and shifts
 * the whole container up while the soft keyboard is visible. Activity results are passed on to
 * that fragment.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.dianping.dppos.R;
import com.meituan.epassport.utils.KeyboardDetector;

public class EPassportLoginActivityV2 extends AppCompatActivity implements KeyboardDetector.KeyboardVisibilityListener {

  EPassportLoginFragmentV2 loginFragment;
  private int animateY;
  private View mRootView;

  static {
    com.meituan.android.paladin.b.a("7a15a8dd87e540605d5d274680f056ad");
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(com.meituan.android.paladin.b.a(R.layout.epassport_activity_login_layout_v2));
    mRootView = findViewById(R.id.container);
    animateY = getResources().getDimensionPixelSize(R.dimen.dp_70);
    // After a configuration change the restored fragment is found here, so a second one is not
    // added.
    loginFragment = (EPassportLoginFragmentV2) getSupportFragmentManager().findFragmentById(R.id.container);
    if (loginFragment == null) {
      loginFragment = EPassportLoginFragmentV2.instance();
      getSupportFragmentManager().beginTransaction().replace(R.id.container, loginFragment)
          .commitNowAllowingStateLoss();
    }
    KeyboardDetector detector = new KeyboardDetector();
    detector.attach(this);
    detector.setVisibilityListener(this);
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    // Moves up by the dp_70 dimension over 100 ms when the keyboard shows, and back to zero when
    // it hides.
    mRootView.animate().translationY(visible ? -animateY : 0).setDuration(100);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each result is also passed to the login fragment when it exists.
    if (loginFragment != null) {
      loginFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
