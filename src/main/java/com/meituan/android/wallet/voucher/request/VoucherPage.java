package com.meituan.android.wallet.voucher.request;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The recharge page: the hint of its amount box and its note. */
@JsonBean
public class VoucherPage implements Serializable {
    private String inputTip;
    private String chargeTip;

    public String getInputTip() {
        return inputTip;
    }

    public String getChargeTip() {
        return chargeTip;
    }
}
