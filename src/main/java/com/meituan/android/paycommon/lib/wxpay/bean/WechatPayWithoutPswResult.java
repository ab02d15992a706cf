/*
 * Holds a yes/no answer and a message for the WeChat no-password query, and can be serialized.
 */
package com.meituan.android.paycommon.lib.wxpay.bean;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class WechatPayWithoutPswResult implements Serializable {

    private boolean result;

    private String message;

    public boolean isResult() {
        return result;
    }

    /**
     * This setter writes the same field that isResult reads, even though the two names differ.
     */
    public void setIsWechatPayWithoutPswOpen(boolean isWechatPayWithoutPswOpen) {
        this.result = isWechatPayWithoutPswOpen;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String tip) {
        this.message = tip;
    }
}
