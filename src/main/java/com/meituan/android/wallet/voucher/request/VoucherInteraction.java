package com.meituan.android.wallet.voucher.request;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A recharge order made: its order, outer number, and the trade and pay token the cashier pays it by. */
@JsonBean
public class VoucherInteraction implements Serializable {
    private String orderId;
    private String outNo;
    private String tradeNo;
    private String payToken;

    public String getOrderId() {
        return orderId;
    }

    public String getOutNo() {
        return outNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPayToken() {
        return payToken;
    }
}
