package com.meituan.android.wallet.voucher.request;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/** A recharge's result: whether it came in, its title, why it failed, and its lines. */
@JsonBean
public class VoucherResultPage implements Serializable {
    private boolean chargeStatus;
    private String title;
    private String failDesc;
    private List<VoucherResultValueItem> valueItemList;

    public boolean isChargeStatus() {
        return chargeStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getFailDesc() {
        return failDesc;
    }

    public List<VoucherResultValueItem> getValueItemList() {
        return valueItemList;
    }
}
