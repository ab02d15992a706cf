/*
 * Hosts one content PayBaseFragment in R.id.content under the tag "content", which subclasses
 * create in instantiateContentFragment. Back presses go to that fragment first and reach the
 * activity only when the fragment's onBackPressed returns false.
 */
package com.meituan.android.paycommon.lib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.meituan.android.paycommon.lib.R;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/**
 * 基础Fragment Activity
 */
public abstract class PayBaseFragmentActivity extends PayBaseActivity {

    public static final String TAG_CONTENT_FRAGMENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycommon__activity_base_fragment);

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // created only when none is found; this avoids stacking a duplicate.
        if (getContentFragment() == null) {
            replaceFragment(instantiateContentFragment(), false);
        }
    }

    public abstract PayBaseFragment instantiateContentFragment();

    public PayBaseFragment getContentFragment() {
        return (PayBaseFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
    }

    public void replaceFragment(PayBaseFragment payBaseFragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content, payBaseFragment, TAG_CONTENT_FRAGMENT);
        if (addToBackStack) {
            transaction = transaction.addToBackStack(null);
        }

        // Lets the replace run even after the activity state is saved, at the cost that the change
        // can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        PayBaseFragment fragment = getContentFragment();

        if (fragment != null && fragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }
}
