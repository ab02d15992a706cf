/*
 * Bridges StatusWatcher events to the MerchantTradeNumber held since creation and keeps no other
 * state, so every event takes the same path.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.StatusWatcher;

/**
 * StatusWatcher that passes each event to onContentInput as a String.
 */
final class MerchantTradeNumberStringListener implements StatusWatcher {
    private final MerchantTradeNumber tradeNumber;

    private MerchantTradeNumberStringListener(MerchantTradeNumber tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public static StatusWatcher create(MerchantTradeNumber tradeNumber) {
        return new MerchantTradeNumberStringListener(tradeNumber);
    }

    @Override
    public void onEvent(Object event) {
        // A non-null event that is not a String throws ClassCastException; a null event passes the
        // cast.
        this.tradeNumber.onContentInput((String) event);
    }
}
