/*
 * Hosts the withdrawal list: the base activity's content fragment is a new WithdrawalListFragment.
 */
package com.meituan.android.wallet.withdrawlist;

import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/** The withdrawals, opened from the withdraw page's menu. */
public class WithdrawalListActivity extends PayBaseFragmentActivity {

    @Override
    public PayBaseFragment instantiateContentFragment() {
        return new WithdrawalListFragment();
    }
}
