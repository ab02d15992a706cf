/*
 * Holds the texts of the password-free pay confirmation, which BankInfo reads under
 * nopassword_pay. Gson fills the title and tip by field name and the other two fields by their
 * snake_case keys.
 */
package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The password-free pay confirmation: its title, tip, confirm button and "don't ask again" box. */
@JsonBean
public class NoPasswordPay implements Serializable {
    private String title;
    private String tip;
    @SerializedName("confirm_text")
    private String confirmText;
    /**
     * Only the box's label is kept here; whether the box is ticked is not held in this class.
     */
    @SerializedName("checkbox_text")
    private String checkboxText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getCheckboxText() {
        return checkboxText;
    }

    public void setCheckboxText(String checkboxText) {
        this.checkboxText = checkboxText;
    }
}
