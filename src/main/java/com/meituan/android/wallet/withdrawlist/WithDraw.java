package com.meituan.android.wallet.withdrawlist;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A withdrawal of the list: its id, what it is, its sum, when, and how it stands. */
@JsonBean
public class WithDraw implements Serializable {
    private static final long serialVersionUID = 1L;

    private long withdrawId;
    private String title;
    private String amount;
    private String time;
    private String status;

    public long getWithdrawId() {
        return withdrawId;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
