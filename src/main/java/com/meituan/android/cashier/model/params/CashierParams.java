package com.meituan.android.cashier.model.params;

import java.io.Serializable;

/** What the cashier asks its pay info with: the trade, its pay token, the callback, the pay apps installed. */
public class CashierParams implements Serializable {
    public String tradeNo;
    public String payToken;
    public String callbackUrl;
    public int installedApps;
}
