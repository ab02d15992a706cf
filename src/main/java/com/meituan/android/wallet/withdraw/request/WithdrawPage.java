package com.meituan.android.wallet.withdraw.request;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The withdraw page: the balance that can and can't be withdrawn, why not, the amount box's hint and the note. */
@JsonBean
public class WithdrawPage implements Serializable {
    private float enabledAmount;
    private float disableAmount;
    private String disableTip;
    private String inputTip;
    private String withdrawTip;

    public float getEnabledAmount() {
        return enabledAmount;
    }

    public float getDisableAmount() {
        return disableAmount;
    }

    public String getDisableTip() {
        return disableTip;
    }

    public String getInputTip() {
        return inputTip;
    }

    public String getWithdrawTip() {
        return withdrawTip;
    }
}
