package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The answer to asking for a pay SMS code: whether it was sent. */
@JsonBean
public class SMSCodeResult implements Serializable {
    @SerializedName("is_ok")
    private boolean ok;

    public boolean isOK() {
        return ok;
    }
}
