package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** Quick pay's answer for a card: where the page submits to, whether the order is paid, the password-free pay offer and the password page's text. */
@JsonBean
public class BankInfo implements Serializable {
    @SerializedName("submit_url")
    private String submitUrl;
    @SerializedName("is_payed")
    private boolean isPayed;
    @SerializedName("nopassword_pay")
    private NoPasswordPay noPasswordPay;
    @SerializedName("checkpaypassword")
    private CheckPayPassword checkPayPasswordInfo;

    public String getSubmitUrl() {
        return submitUrl;
    }

    public void setSubmitUrl(String submitUrl) {
        this.submitUrl = submitUrl;
    }

    public boolean isPayed() {
        return isPayed;
    }

    public void setIsPayed(boolean isPayed) {
        this.isPayed = isPayed;
    }

    public NoPasswordPay getNoPasswordPay() {
        return noPasswordPay;
    }

    public CheckPayPassword getCheckPayPasswordInfo() {
        return checkPayPasswordInfo;
    }
}
