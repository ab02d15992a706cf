/*
 * Holds the account credit fields as Gson fills them from the JSON. SerializedName maps the
 * snake_case keys, and with getters only, the values are set just by parsing.
 */
package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The account's credit the cashier can pay with: its amount, whether it shows, its checkbox's state and texts. */
@JsonBean
public class CreditInfo implements Serializable {
    /**
     * Fields missing from the JSON keep Java's defaults: 0 for credit and checkboxStatus, false
     * for display, and null for the texts.
     */
    private float credit;
    private boolean display;
    @SerializedName("checkbox_status")
    private int checkboxStatus;
    private String description;
    @SerializedName("selected_credit_tip")
    private String selectedCreditTip;
    @SerializedName("not_selected_credit_tip")
    private String notSelectedCreditTip;

    public float getCredit() {
        return credit;
    }

    public boolean isDisplay() {
        return display;
    }

    public int getCheckboxStatus() {
        return checkboxStatus;
    }

    public String getDescription() {
        return description;
    }

    public String getSelectedCreditTip() {
        return selectedCreditTip;
    }

    public String getNotSelectedCreditTip() {
        return notSelectedCreditTip;
    }
}
