package com.meituan.android.wallet.detail.withdrawDetail;

import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/** One withdrawal's progress, opened from the withdrawals with its objId. */
public class WithdrawDetailActivity extends PayBaseFragmentActivity {

    @Override
    public PayBaseFragment instantiateContentFragment() {
        return WithdrawDetailFragment.newInstance(getIntent().getLongExtra(WithdrawDetailFragment.ARG_OBG_ID, 0));
    }
}
