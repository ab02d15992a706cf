/*
 * Runnable that calls verify on the MerchantTradeNumber given to create each time it runs, so
 * verify can be handed to anything that takes a Runnable.
 */
package com.meituan.android.yoda.fragment;

final class MerchantTradeVerifyRunnable implements Runnable {
    private final MerchantTradeNumber tradeNumber;

    private MerchantTradeVerifyRunnable(MerchantTradeNumber tradeNumber) {
        this.tradeNumber = tradeNumber;
    }

    public static Runnable create(MerchantTradeNumber tradeNumber) {
        return new MerchantTradeVerifyRunnable(tradeNumber);
    }

    @Override
    public void run() {
        this.tradeNumber.verify();
    }
}
