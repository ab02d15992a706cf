package com.meituan.android.wallet.bankcard.append;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The wallet server's answer to sending the card-binding SMS code: the text telling where it went. */
@JsonBean
public class CardSendSMS implements Serializable {

    @SerializedName("sms_message")
    private String smsMessage;

    public String getSmsMessage() {
        return smsMessage;
    }
}
