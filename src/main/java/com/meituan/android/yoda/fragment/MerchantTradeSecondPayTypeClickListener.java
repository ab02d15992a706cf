package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Second pay-type listener. It forwards each click and its view to onWechatHowClick, not to
 * onAlipayHowClick.
 */
final class MerchantTradeSecondPayTypeClickListener implements View.OnClickListener {
    private final MerchantTradeNumber tradeNumber;

    private MerchantTradeSecondPayTypeClickListener(MerchantTradeNumber tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public static View.OnClickListener create(MerchantTradeNumber tradeNumber) {
        return new MerchantTradeSecondPayTypeClickListener(tradeNumber);
    }

    @Override
    public void onClick(View view) {
        this.tradeNumber.onWechatHowClick(view);
    }
}
