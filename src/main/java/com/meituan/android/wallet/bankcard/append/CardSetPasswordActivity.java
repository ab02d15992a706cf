package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/** Sets the pay password of an account that had none, once its first card is bound (extra "args_bank_card_no"). */
public class CardSetPasswordActivity extends PayBaseFragmentActivity {

    @Override
    public PayBaseFragment instantiateContentFragment() {
        return CardSetPasswordFragment.newInstance(getIntent().getStringExtra("args_bank_card_no"));
    }
}
