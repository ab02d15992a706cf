package com.meituan.android.wallet.withdrawlist;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.wallet.base.model.bean.PageInfo;

import java.io.Serializable;
import java.util.List;

/** The wallet server's page of withdrawals (/api/wallet/withdrawlist), where the next page starts, and the tip at its foot. */
@JsonBean
public class WithdrawListInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("withdraw_list")
    private List<WithDraw> withdrawList;
    @SerializedName("page_info")
    private PageInfo pageInfo;
    @SerializedName("foot_tip")
    private String footTip;

    public List<WithDraw> getWithdrawList() {
        return withdrawList;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public String getFootTip() {
        return footTip;
    }
}
