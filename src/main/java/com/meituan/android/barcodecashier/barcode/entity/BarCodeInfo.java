/*
 * Holds barcode payment page data that Gson fills from JSON, with each field bound to a snake_case
 * key by @SerializedName. It is Serializable so it can be passed in an Intent or Bundle.
 */
package com.meituan.android.barcodecashier.barcode.entity;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

@JsonBean
public class BarCodeInfo implements Serializable {

    /**
     * The JSON key comes from the annotation, so renaming the Java field does not change the wire
     * format, but editing the annotation does.
     */
    @SerializedName("help_url")
    private String helpUrl;

    @SerializedName("query_token")
    private String queryToken;

    /**
     * Each list is left null when its key is absent, so readers must check before iterating.
     */
    @SerializedName("query_steps")
    private List<Integer> querySteps;

    @SerializedName("paycode_tokens")
    private List<String> paycodeTokens;

    /**
     * The element type PayInfo is the same type the choose-pay-type dialog lists.
     */
    @SerializedName("pay_info")
    private List<PayInfo> payInfo;

    @SerializedName("bottom_title")
    private String bottomTitle;

    @SerializedName("top_title")
    private String topTitle;

    /**
     * A missing key leaves the primitive default, false.
     */
    @SerializedName("hide_setting")
    private boolean hideSetting;

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getQueryToken() {
        return queryToken;
    }

    public void setQueryToken(String queryToken) {
        this.queryToken = queryToken;
    }

    public List<Integer> getQuerySteps() {
        return querySteps;
    }

    public void setQuerySteps(List<Integer> querySteps) {
        this.querySteps = querySteps;
    }

    public List<String> getPaycodeTokens() {
        return paycodeTokens;
    }

    public void setPaycodeTokens(List<String> paycodeTokens) {
        this.paycodeTokens = paycodeTokens;
    }

    public List<PayInfo> getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(List<PayInfo> payInfo) {
        this.payInfo = payInfo;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public boolean isHideSetting() {
        return hideSetting;
    }

    public void setHideSetting(boolean hideSetting) {
        this.hideSetting = hideSetting;
    }
}
