package com.meituan.android.cashier.callbacks;

import com.meituan.android.cashier.model.params.PayParams;

/**
 * Sends the pay order for the parameters the cashier's pages gathered (the pay type, the money, the
 * bank card or the cash ticket chosen); the cashier screen does it for its fragments.
 */
public interface IPayOrderWorker {

    void payOrder(PayParams payParams);
}
