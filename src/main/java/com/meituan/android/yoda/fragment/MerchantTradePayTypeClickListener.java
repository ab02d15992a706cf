package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards each click and its view to onAlipayHowClick on the held
 * MerchantTradeNumber.
 */
final class MerchantTradePayTypeClickListener implements View.OnClickListener {
    private final MerchantTradeNumber tradeNumber;

    private MerchantTradePayTypeClickListener(MerchantTradeNumber tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public static View.OnClickListener create(MerchantTradeNumber tradeNumber) {
        return new MerchantTradePayTypeClickListener(tradeNumber);
    }

    @Override
    public void onClick(View view) {
        this.tradeNumber.onAlipayHowClick(view);
    }
}
