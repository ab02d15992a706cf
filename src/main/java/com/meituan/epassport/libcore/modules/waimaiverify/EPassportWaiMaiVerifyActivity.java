/*
 * Hosts the waimai verification screen: it hides the title bar, sets the content layout and, on
 * first creation only, places an EPassportWaiMaiVerifyFragment in the container.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dianping.dppos.R;

/**
 * 类描述：外卖校验的activity
 */
public class EPassportWaiMaiVerifyActivity extends AppCompatActivity {

    static {
        com.meituan.android.paladin.b.a("3bb73cc43ba59122b76ad1cb93c623af");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView installs the content, so this
        // order is required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.meituan.android.paladin.b.a(R.layout.epassport_activity_waimai_verify));
        // After a restore the fragment manager re-creates the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, EPassportWaiMaiVerifyFragment.instance())
                    .commitNowAllowingStateLoss();
        }
    }
}
