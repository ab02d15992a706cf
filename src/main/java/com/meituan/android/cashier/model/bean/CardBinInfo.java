/*
 * Holds page data for a card-entry screen, which CardBinPageInfoRequest receives as its result
 * type. Gson fills it from JSON through the @SerializedName keys, and it is read back through
 * plain getters and setters.
 */
package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.pay.model.bean.BankFactor;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

@JsonBean
public class CardBinInfo implements Serializable, Cloneable {
    @SerializedName("banner")
    List<BannerItem> bannerList;

    @SerializedName("page_title")
    String pageTitle;

    @SerializedName("page_tip")
    String pageTip;

    @SerializedName("head_notice")
    String headNotice;

    /**
     * Gson sets this primitive from is_scancard_available; when the key is absent it keeps the
     * default false, so isScanCardAvailable reports false.
     */
    @SerializedName("is_scancard_available")
    private boolean isScanCardAvailable;

    private List<List<BankFactor>> factors;

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTip() {
        return pageTip;
    }

    public void setPageTip(String pageTip) {
        this.pageTip = pageTip;
    }

    public String getHeadNotice() {
        return headNotice;
    }

    public void setHeadNotice(String headNotice) {
        this.headNotice = headNotice;
    }

    public boolean isScanCardAvailable() {
        return isScanCardAvailable;
    }

    public List<List<BankFactor>> getFactors() {
        return factors;
    }

    public void setFactors(List<List<BankFactor>> factors) {
        this.factors = factors;
    }

    public void setScanCardAvailable(boolean isScanCardAvailable) {
        this.isScanCardAvailable = isScanCardAvailable;
    }
}
