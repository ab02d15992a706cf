/*
 * Bridges StatusWatcher events to the MerchantTradeNumber held since creation and keeps no other
 * state, so every event takes the same path.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.StatusWatcher;

/**
 * StatusWatcher that passes each event to onInputFocusChanged as a Boolean.
 */
final class MerchantTradeNumberBooleanListener implements StatusWatcher {
    private final MerchantTradeNumber tradeNumber;

    private MerchantTradeNumberBooleanListener(MerchantTradeNumber tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public static StatusWatcher create(MerchantTradeNumber tradeNumber) {
        return new MerchantTradeNumberBooleanListener(tradeNumber);
    }

    @Override
    public void onEvent(Object event) {
        // A non-null event that is not a Boolean throws ClassCastException; a null event passes
        // the cast.
        this.tradeNumber.onInputFocusChanged((Boolean) event);
    }
}
