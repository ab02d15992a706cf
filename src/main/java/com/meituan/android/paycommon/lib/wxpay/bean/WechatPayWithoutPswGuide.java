/*
 * Carries the text and links for the guide that offers WeChat no-password payment. Gson fills the
 * fields from JSON keys named by the annotations, and plain getters and setters expose them. The
 * class is Serializable, so a filled instance can be passed through an Intent or a Bundle.
 */
package com.meituan.android.paycommon.lib.wxpay.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class WechatPayWithoutPswGuide implements Serializable {

    /**
     * Each field is filled from its annotated JSON key rather than its Java name, so renaming a
     * field is safe but changing a key breaks parsing. Any key missing from the JSON leaves its
     * field null.
     */
    @SerializedName("contract_url")
    private String contractUrl;

    @SerializedName("guide_url")
    private String guideUrl;

    /**
     * The limit is kept as the raw string from "np_limit" and is never parsed into a number here.
     */
    @SerializedName("np_limit")
    private String limit;

    /**
     * The tip text comes from the "np_msg" key.
     */
    @SerializedName("np_msg")
    private String tip;

    @SerializedName("contract_name")
    private String contractName;

    @SerializedName("contract_prefix")
    private String contractPrefix;

    public String getContractUrl() {
        return contractUrl;
    }

    public void setContractUrl(String agreementUrl) {
        this.contractUrl = agreementUrl;
    }

    public String getGuideUrl() {
        return guideUrl;
    }

    public void setGuideUrl(String guideUrl) {
        this.guideUrl = guideUrl;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getContractPrefix() {
        return contractPrefix;
    }

    public void setContractPrefix(String mPrefix) {
        this.contractPrefix = mPrefix;
    }
}
