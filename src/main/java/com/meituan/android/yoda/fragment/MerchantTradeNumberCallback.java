package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.SimpleCallback;

/**
 * SimpleCallback that runs hideInput on the MerchantTradeNumber it holds, each time
 * onCallback fires.
 */
final class MerchantTradeNumberCallback implements SimpleCallback {
    private final MerchantTradeNumber tradeNumber;

    private MerchantTradeNumberCallback(MerchantTradeNumber tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public static SimpleCallback create(MerchantTradeNumber tradeNumber) {
        return new MerchantTradeNumberCallback(tradeNumber);
    }

    @Override
    public void onCallback() {
        this.tradeNumber.hideInput();
    }
}
