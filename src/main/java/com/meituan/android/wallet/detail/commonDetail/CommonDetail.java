package com.meituan.android.wallet.detail.commonDetail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/** One transaction's detail (/api/wallet/creditdetail): the page title, its rows and the tip at its foot. */
@JsonBean
public class CommonDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private List<CreditFactor> creditDetail;
    private String footTip;

    public String getTitle() {
        return title;
    }

    public List<CreditFactor> getCreditDetail() {
        return creditDetail;
    }

    public String getFootTip() {
        return footTip;
    }
}
