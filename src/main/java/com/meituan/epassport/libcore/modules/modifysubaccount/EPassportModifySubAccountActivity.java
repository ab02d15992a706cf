/*
 * Hosts the sub-account edit screen: it shows a window with no title bar, applies the activity
 * layout and places the edit fragment in its container.
 */
package com.meituan.epassport.libcore.modules.modifysubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class EPassportModifySubAccountActivity extends AppCompatActivity {
    static {
        PaladinResources.register("2791f0026e090fa8f5a4a37e8594f382");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.resolve(R.layout.epassport_activity_modify_sub_account));

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // earlier fragment, and replacing it again would discard that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, EPassportModifySubAccountFragment.instance()).commitNowAllowingStateLoss();
        }
    }
}
