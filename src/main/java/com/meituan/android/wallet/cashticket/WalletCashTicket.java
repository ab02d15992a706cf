package com.meituan.android.wallet.cashticket;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/**
 * A cash ticket of the wallet: its name, value, use rule and time limit, and its status (1 usable,
 * other numbers not; the list adds 0 for "none usable" and 4 for the line before the unusable).
 */
@JsonBean
public class WalletCashTicket implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private double value;
    private String useRule;
    private String expireTime;
    private int status;

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public String getUseRule() {
        return useRule;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
