package com.meituan.android.wallet.cashticket;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** Where the next page of cash tickets starts, and how many there are. */
@JsonBean
public class WalletCashTicketPageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int offset;
    private int total;

    public int getOffset() {
        return offset;
    }

    public int getTotal() {
        return total;
    }
}
