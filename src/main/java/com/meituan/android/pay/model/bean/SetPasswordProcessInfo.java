/*
 * Gives the texts for a two-page password setup flow: a title plus one SetPasswordPageInfo tip for
 * each page. Gson reads them from page_title, page1_tip and page2_tip. The Java names reverse the
 * key order, so pageTip1 maps to page1_tip and pageTip2 maps to page2_tip.
 */
package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class SetPasswordProcessInfo implements Serializable {

    @SerializedName("page1_tip")
    private SetPasswordPageInfo pageTip1;
    @SerializedName("page2_tip")
    private SetPasswordPageInfo pageTip2;
    @SerializedName("page_title")
    private String pageTitle;

    public SetPasswordPageInfo getPageTip1() {
        return pageTip1;
    }

    public void setPageTip1(SetPasswordPageInfo pageTip1) {
        this.pageTip1 = pageTip1;
    }

    public SetPasswordPageInfo getPageTip2() {
        return pageTip2;
    }

    public void setPageTip2(SetPasswordPageInfo pageTip2) {
        this.pageTip2 = pageTip2;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
}
