package com.meituan.android.cashier.activity;

import com.meituan.android.cashier.fragment.MTCPasswordVerifyFragment;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/**
 * The cashier's pay password screen: the password pad over the cashier. Its result is RESULT_OK
 * with the password typed (extra "password"), or RESULT_CANCELED; the extra "title" is its title.
 */
public class MTCPasswordVerifyActivity extends PayBaseFragmentActivity {

    @Override
    public PayBaseFragment instantiateContentFragment() {
        return new MTCPasswordVerifyFragment();
    }
}
