package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/**
 * A bank the cashier can pay a new card with: its name, icon and initial (for the letter index),
 * whether it is popular, the most it pays at once (and what to say past it), and its status.
 */
@JsonBean
public class BankCard implements Serializable {
    private String name;
    private Icon icon;
    private String character;
    @SerializedName("is_hot")
    private boolean hot;
    private double amount;
    @SerializedName("exceed_desc")
    private String exceedDesc;
    @SerializedName("status_info")
    private String statusInfo;
    @SerializedName("error_status")
    private boolean errorStatus;
    @SerializedName("event_status")
    private boolean eventStatus;
    @SerializedName("pay_type")
    private String payType;
    @SerializedName("bank_type")
    private String bankType;

    public String getName() {
        return name;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getCharacter() {
        return character;
    }

    public boolean isHot() {
        return hot;
    }

    public double getAmount() {
        return amount;
    }

    public String getExceedDesc() {
        return exceedDesc;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public boolean isErrorStatus() {
        return errorStatus;
    }

    public boolean isEventStatus() {
        return eventStatus;
    }

    public String getPayType() {
        return payType;
    }

    public String getBankType() {
        return bankType;
    }
}
