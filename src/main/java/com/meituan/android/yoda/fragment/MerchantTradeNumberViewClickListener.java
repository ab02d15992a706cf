package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards each click and its view to onRefreshClick on the held
 * MerchantTradeNumber.
 */
final class MerchantTradeNumberViewClickListener implements View.OnClickListener {
    private final MerchantTradeNumber tradeNumber;

    private MerchantTradeNumberViewClickListener(MerchantTradeNumber tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public static View.OnClickListener create(MerchantTradeNumber tradeNumber) {
        return new MerchantTradeNumberViewClickListener(tradeNumber);
    }

    @Override
    public void onClick(View view) {
        this.tradeNumber.onRefreshClick(view);
    }
}
