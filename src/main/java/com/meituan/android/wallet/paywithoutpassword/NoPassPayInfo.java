package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The pay settings' password-free pay row: whether it shows, and its tip. */
@JsonBean
public class NoPassPayInfo implements Serializable {
    private boolean ifShow;
    private String tip;

    public boolean ifShow() {
        return ifShow;
    }

    public String getTip() {
        return tip;
    }
}
