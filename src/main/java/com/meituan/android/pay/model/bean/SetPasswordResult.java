package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The pay server's answer to a new pay password: a message for the page, and one more when a card was bound with it. */
@JsonBean
public class SetPasswordResult implements Serializable {
    @SerializedName("page_message")
    private String pageMessage;
    @SerializedName("bind_card_message")
    private String bindCardMessage;

    public String getPageMessage() {
        return pageMessage;
    }

    public String getBindCardMessage() {
        return bindCardMessage;
    }
}
