package com.meituan.android.wallet.bankcard.detail;

import android.os.Bundle;

import com.google.gson.Gson;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;
import com.meituan.android.wallet.bankcard.unbind.UnBindBankCardFragment;

/**
 * A bound card, opened from the card list with the card as JSON (extra "bankcard"): its bank and
 * number in the title, and its unbinding by the pay password.
 */
public class BankCardDetailActivity extends PayBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BankCard card = card();
        if (card != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.wallet__bankcard_detail_title, card.getBankName(), card.getTailNo()));
        }
    }

    @Override
    public PayBaseFragment instantiateContentFragment() {
        UnBindBankCardFragment fragment = new UnBindBankCardFragment();
        Bundle args = new Bundle();
        BankCard card = card();
        args.putInt("bankcard", card == null ? 0 : card.getId());
        fragment.setArguments(args);
        return fragment;
    }

    private BankCard card() {
        return new Gson().fromJson(getIntent().getStringExtra("bankcard"), BankCard.class);
    }
}
