package com.meituan.android.barcodecashier.orderconfim;

/**
 * The pay button of a screen that hands an order to a payer: locked while the payer has left the
 * screen (a web or app payment), so the order is not sent twice; the screen unlocks it on return.
 */
public interface PayButtonLock {

    void lockPayButton();
}
