/*
 * Hosts the phone-binding screen, choosing the rebind fragment when the intent flag
 * InterCodeHelper.bindedAccountKey is true and the first-time bind fragment otherwise.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dianping.dppos.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.InterCodeHelper;

public class EPassportBindPhoneActivity extends AppCompatActivity {

    static {
        com.meituan.android.paladin.b.a("eaa9af2ac93ce95fd1f84fd9c0492e0c");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to false, so an intent without it shows the first-time bind fragment.
        boolean isBindphone = getIntent().getBooleanExtra(InterCodeHelper.bindedAccountKey, false);
        // A fragment is created on every call but used only when there is no saved state.
        BaseFragment fragment = isBindphone ? EPassportReBindPhoneFragment.instance() : EPassportBindPhoneFragment.instance();
        // Window features must be requested before setContentView adds content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // commitNow attaches the fragment before onCreate returns. On recreation, the restored
        // fragment is kept.
        setContentView(com.meituan.android.paladin.b.a(R.layout.epassport_activity_bind_mobile));
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment).commitNowAllowingStateLoss();
        }
    }
}
