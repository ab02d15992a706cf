/*
 * Hosts the shield DebugFragment full screen with the title bar hidden. Tapping the fragment's
 * module config request clears the mapi cache. A fragment already registered under the
 * "DebugFragment" tag is reused; otherwise a new one is created. The fragment is then placed into
 * a FrameLayout built in code.
 */
package com.dianping.debug.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.shield.debug.DebugFragment;
import com.dianping.shield.debug.ModuleConfigReqClickCallback;

public class DebugShieldConfigActivity extends MerchantActivity {

    static {
        com.meituan.android.paladin.b.a("6a5c3c51438a305af8d6f79512312a92");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().hide();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager may still hold the earlier instance, so it is
        // looked up by tag before a new one is made.
        Fragment fragment = fragmentManager.findFragmentByTag("DebugFragment");
        if (fragment == null) {
            fragment = new DebugFragment();
        }
        DebugFragment debugFragment = ((DebugFragment) fragment);
        // The callback is set on reused and new fragments alike, because a reused one may still
        // carry a callback bound to an earlier activity.
        debugFragment.setModuleConfigReqClickCallback(new ModuleConfigReqClickCallback() {
            @Override
            public void onModuleConfigReqClick() {
                mapiCacheService().clear();
            }
        });
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This id must match the container id passed to replace below.
        frameLayout.setId(android.R.id.primary);
        super.setContentView(frameLayout);
        // Commits synchronously, so the fragment is attached before onCreate returns. It does not
        // throw if state has already been saved.
        fragmentManager.beginTransaction().replace(android.R.id.primary, fragment, "DebugFragment").commitNowAllowingStateLoss();
    }
}
