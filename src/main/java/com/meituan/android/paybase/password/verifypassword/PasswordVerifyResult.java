/*
 * Serializable JSON bean that carries a single pay-token string, set and read through its setter
 * and getter.
 */
package com.meituan.android.paybase.password.verifypassword;

import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class PasswordVerifyResult implements Serializable {
    private static final long serialVersionUID = -1517264117656053016L;
    private String payToken;

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }
}
