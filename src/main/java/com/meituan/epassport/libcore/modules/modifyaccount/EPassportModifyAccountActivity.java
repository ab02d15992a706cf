/*
 * Hosts the account-renaming screen: it sets a title-less layout and places
 * EPassportModifyAccountFragment in its container.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class EPassportModifyAccountActivity extends AppCompatActivity {

    static {
        PaladinResources.register("50463a261dbfb68816bd2ce8f243d8d4");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(com.meituan.android.paladin.PaladinResources.resolveLayout(R.layout.epassport_activity_modify_account));

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. commitNowAllowingStateLoss applies the replace at once and
        // does not throw if state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EPassportModifyAccountFragment.instance())
                .commitNowAllowingStateLoss();
        }
    }
}
