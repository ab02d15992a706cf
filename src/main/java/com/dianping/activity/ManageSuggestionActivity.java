/*
 * Hosts ManageSuggestionFragment in a single container and passes it the intent's "tabIndex" value
 * under the key "tapIndex".
 */
package com.dianping.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.managesuggestion.fragment.ManageSuggestionFragment;
import com.meituan.android.paladin.b;

/**
 * 商户小二，来点意见
 */
public class ManageSuggestionActivity extends MerchantActivity {

    static {
        b.a("40e90ddb52255463fd350541759ac307");
    }

    private FragmentTransaction mFragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(com.dianping.dppos.R.layout.activity_manage_suggestion));

        Bundle bundle = new Bundle();
        bundle.putInt("tapIndex", getIntParam("tabIndex"));
        // On recreation the fragment manager brings back the fragment added earlier, so adding it
        // again here would stack a second copy; commitAllowingStateLoss lets the commit go through
        // even after state has been saved.
        if (savedInstanceState != null) return;
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.add(R.id.manage_suggestion_container, ManageSuggestionFragment.instantiate(this, ManageSuggestionFragment.class.getName(), bundle));
        mFragmentTransaction.commitAllowingStateLoss();
    }

}
