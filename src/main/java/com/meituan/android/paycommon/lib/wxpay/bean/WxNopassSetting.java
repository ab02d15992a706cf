/*
 * Holds what the WeChat no-password settings page needs. It carries whether the feature is on and
 * a separate info block for the on state and the off state. It also carries the service agreement,
 * the overall contract id and the URL of the WeChat signing page. It is filled from JSON and is
 * Serializable, so it can travel between screens.
 */
package com.meituan.android.paycommon.lib.wxpay.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/**
 * 免密股选项设置页信息
 */
@JsonBean
public class WxNopassSetting implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 是否已开启免密功能 true: 已开启 false:未开启
     */
    private boolean isNoPassOn;

    /**
     * Info shown while the feature is on. It is read from the "noPassOnInfo" key and stays null
     * when that key is absent.
     */
    @SerializedName("noPassOnInfo")
    private WxNoPassInfo noPassOnInfo;

    /**
     * Info shown while the feature is off, read from "noPassOffInfo". Callers pick this block or
     * the on block according to the flag.
     */
    @SerializedName("noPassOffInfo")
    private WxNoPassInfo noPassOffInfo;

    /**
     * 服务协议信息
     */
    private Agreement agreement;

    /**
     * 总签约编号
     */
    private String contractId;

    /**
     * 微信签约页url
     */
    private String signUrl;

    /**
     * The getter is named getIsNoPassOn rather than isNoPassOn, and callers must use this name.
     */
    public boolean getIsNoPassOn() {
        return isNoPassOn;
    }

    public void setIsNoPassOn(boolean isNoPassOn) {
        this.isNoPassOn = isNoPassOn;
    }

    public WxNoPassInfo getNoPassOnInfo() {
        return noPassOnInfo;
    }

    public void setNoPassOnInfo(WxNoPassInfo noPassOnInfo) {
        this.noPassOnInfo = noPassOnInfo;
    }

    public WxNoPassInfo getNoPassOffInfo() {
        return noPassOffInfo;
    }

    public void setNoPassOffInfo(WxNoPassInfo noPassOffInfo) {
        this.noPassOffInfo = noPassOffInfo;
    }

    public Agreement getAgreement() {
        return agreement;
    }

    public void setAgreement(Agreement agreement) {
        this.agreement = agreement;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getSignUrl() {
        return signUrl;
    }

    public void setSignUrl(String signUrl) {
        this.signUrl = signUrl;
    }
}
