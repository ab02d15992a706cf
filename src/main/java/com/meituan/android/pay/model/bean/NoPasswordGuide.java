/*
 * Holds the texts of the offer to turn password-free pay on. Gson fills each field by its own name
 * or by its SerializedName key. The class has setters only, so other code can replace each value,
 * but none can be read back through it.
 */
package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The offer to turn password-free pay on: its texts, the credit it allows and its agreement. */
@JsonBean
public class NoPasswordGuide implements Serializable {
    private String title;
    private String description;
    private int credit;
    /**
     * These keys must match the server's JSON exactly. The agreement's text and address are read
     * from procotol_text and procotol_url, spelled that way, so changing the spelling would leave
     * those fields null.
     */
    @SerializedName("confirm_text")
    private String confirmText;
    @SerializedName("cancel_text")
    private String cancelText;
    @SerializedName("protocol_tip")
    private String protocolTip;
    @SerializedName("procotol_text")
    private String procotolText;
    @SerializedName("procotol_url")
    private String procotolUrl;
    @SerializedName("success_tip")
    private String successTip;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setProtocolTip(String protocolTip) {
        this.protocolTip = protocolTip;
    }

    public void setProcotolText(String procotolText) {
        this.procotolText = procotolText;
    }

    public void setProcotolUrl(String procotolUrl) {
        this.procotolUrl = procotolUrl;
    }

    public void setSuccessTip(String successTip) {
        this.successTip = successTip;
    }
}
