/*
 * Holds the page_title string that PayResult receives under verify_pay_password; the accessors
 * getPageiTtle and setPageiTtle read and write that single field.
 */
package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class PasswordConfiguration implements Serializable {
    @SerializedName("page_title")
    private String pageTitle;

    public String getPageiTtle() {
        return pageTitle;
    }

    public void setPageiTtle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
}
