package com.meituan.android.cashier.callbacks;

import com.meituan.android.cashier.model.bean.CashTicket;

/** What the cash ticket list tells its screen: a ticket chosen, or none. */
public interface MTCashTicketSelectCallBacks {

    void cashTicketSelectedCallback(CashTicket cashTicket);

    void cashTicketNotSelectCallback();
}
