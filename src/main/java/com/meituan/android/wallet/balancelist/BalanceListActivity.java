package com.meituan.android.wallet.balancelist;

import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/** The balance's history, opened from the balance page's menu. */
public class BalanceListActivity extends PayBaseFragmentActivity {

    @Override
    public PayBaseFragment instantiateContentFragment() {
        return BalanceListFragment.newInstance();
    }
}
