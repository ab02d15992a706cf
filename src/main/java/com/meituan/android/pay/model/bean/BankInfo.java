package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * Quick pay's answer for a card: where the page submits to, whether the order is paid, the
 * password-free pay offer and the password page's text; for a bank card's page, its title, tips,
 * fields (in groups), agreements, the bind-card choice and its footer.
 */
@JsonBean
public class BankInfo implements Serializable {
    @SerializedName("submit_url")
    private String submitUrl;
    @SerializedName("is_payed")
    private boolean isPayed;
    @SerializedName("nopassword_pay")
    private NoPasswordPay noPasswordPay;
    @SerializedName("checkpaypassword")
    private CheckPayPassword checkPayPasswordInfo;

    @SerializedName("page_title")
    private String pageTitle;
    @SerializedName("page_tip")
    private String pageTip;
    @SerializedName("page_tip2")
    private String pageTip2;
    @SerializedName("button_text")
    private String buttonText;
    @SerializedName("factors")
    private List<List<BankFactor>> factors;
    @SerializedName("agreements")
    private List<Agreement> agreements;
    @SerializedName("check_bindcard")
    private boolean checkBindcard;
    @SerializedName("need_bindcard")
    private boolean needBindCard;
    @SerializedName("show_bindcard")
    private boolean showBindCard;
    @SerializedName("bindcard_text")
    private String bindCardText;
    @SerializedName("voice_code_tip")
    private String voiceCodeTip;
    @SerializedName("foot_info")
    private FootInfo footInfo;
    /** The wallet's card binding: 1 asks the factors and the texted code on one page, else on two. */
    private int registProcess;
    /** The wallet's card binding: whether the number may be read from the card by the camera. */
    private boolean isScancardAvailable;

    public String getSubmitUrl() {
        return submitUrl;
    }

    public void setSubmitUrl(String submitUrl) {
        this.submitUrl = submitUrl;
    }

    public boolean isPayed() {
        return isPayed;
    }

    public void setIsPayed(boolean isPayed) {
        this.isPayed = isPayed;
    }

    public NoPasswordPay getNoPasswordPay() {
        return noPasswordPay;
    }

    public CheckPayPassword getCheckPayPasswordInfo() {
        return checkPayPasswordInfo;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageTip() {
        return pageTip;
    }

    public String getPageTip2() {
        return pageTip2;
    }

    public String getButtonText() {
        return buttonText;
    }

    public List<List<BankFactor>> getFactors() {
        return factors;
    }

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public boolean checkBindcard() {
        return checkBindcard;
    }

    public boolean isNeedBindCard() {
        return needBindCard;
    }

    public boolean isShowBindCard() {
        return showBindCard;
    }

    public String getBindCardText() {
        return bindCardText;
    }

    public String getVoiceCodeTip() {
        return voiceCodeTip;
    }

    public FootInfo getFootInfo() {
        return footInfo;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getRegistProcess() {
        return registProcess;
    }

    public boolean isScancardAvailable() {
        return isScancardAvailable;
    }
}
