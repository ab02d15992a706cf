package com.meituan.android.cashier.activity;

import android.content.Intent;

import com.meituan.android.cashier.callbacks.MTCashTicketSelectCallBacks;
import com.meituan.android.cashier.fragment.MTCashTicketSelectFragment;
import com.meituan.android.cashier.model.bean.CashTicket;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.fragment.PayBaseFragment;

/**
 * The cashier's cash ticket picker: lists the order's tickets (extras "trade_number", "pay_token"
 * and the ticket chosen so far, "cash_ticket_selected_item") and answers RESULT_OK with the ticket
 * picked under "cash_ticket_selected_item", or without it when none is.
 */
public class MTCashTicketSelcetActivity extends PayBaseFragmentActivity implements MTCashTicketSelectCallBacks {

    private static final String EXTRA_SELECTED = "cash_ticket_selected_item";

    @Override
    public PayBaseFragment instantiateContentFragment() {
        Intent intent = getIntent();
        return MTCashTicketSelectFragment.newInstance(intent.getStringExtra("trade_number"),
                intent.getStringExtra("pay_token"), (CashTicket) intent.getSerializableExtra(EXTRA_SELECTED));
    }

    @Override
    public void cashTicketSelectedCallback(CashTicket cashTicket) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED, cashTicket));
        finish();
    }

    @Override
    public void cashTicketNotSelectCallback() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
