package com.meituan.android.wallet.balancelist;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.base.model.bean.PageInfo;

import java.io.Serializable;
import java.util.List;

/** A page of the balance's history: its entries, the page, and the note under the list. */
@JsonBean
public class BalanceListInfo implements Serializable {
    @SerializedName("credit_list")
    private List<Balance> creditList;
    @SerializedName("page_info")
    private PageInfo pageInfo;
    @SerializedName("foot_tip")
    private String footTip;

    public List<Balance> getCreditList() {
        return creditList;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public String getFootTip() {
        return footTip;
    }
}
