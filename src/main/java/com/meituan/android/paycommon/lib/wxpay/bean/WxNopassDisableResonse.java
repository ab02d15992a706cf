package com.meituan.android.paycommon.lib.wxpay.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The answer to turning WeChat password-free pay off: whether it was turned off, and what to say. */
@JsonBean
public class WxNopassDisableResonse implements Serializable {
    private boolean isSuccess;
    private String message;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }
}
