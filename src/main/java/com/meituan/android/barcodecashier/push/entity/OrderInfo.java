package com.meituan.android.barcodecashier.push.entity;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.paycommon.lib.wxpay.bean.WechatPayWithoutPswGuide;

import java.io.Serializable;

/**
 * An order a pay code was used for: how it is to be paid and the charge its payer is handed, the
 * order (trade number, pay token) and what the payer confirms first, if anything.
 */
@JsonBean
public class OrderInfo implements Serializable {

    @SerializedName("pay_type")
    private String payType;
    private String url;
    @SerializedName("callback_url")
    private String callbackUrl;
    @SerializedName("order_detail")
    private OrderDetail orderDetail;
    @SerializedName("wxnp_guide")
    private WechatPayWithoutPswGuide wechatPayWithoutPswGuide;
    @SerializedName("tradeno")
    private String tradeNo;
    @SerializedName("pay_token")
    private String payToken;

    public String getPayType() {
        return payType;
    }

    public String getUrl() {
        return url;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public WechatPayWithoutPswGuide getWechatPayWithoutPswGuide() {
        return wechatPayWithoutPswGuide;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPayToken() {
        return payToken;
    }
}
