/*
 * Holds the outcome of PayRequest at /cashier/directpay and of CouponRequest at
 * /cashier/assigncashticket, both typed to this class. Gson fills each field from its JSON key;
 * url has no @SerializedName and is matched by its own name. Callers read the fields through
 * getters, and the two booleans default to false when their keys are absent.
 */
package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.paycommon.lib.wxpay.bean.WechatPayWithoutPswGuide;

import java.io.Serializable;

@JsonBean
public class PayResult implements Serializable {
    // url == null，则代表支付成功， not null， 则是需要继续完成的操作
    private String url;

    // 信用额度直接支付是否全部支付成功
    @SerializedName("payed_total_by_credit")
    private boolean isPayedTotalByCredit;

    /**
     * Set from pay_type, the same key name PayRequest sends as a parameter, though the value here
     * is whatever the response carries.
     */
    @SerializedName("pay_type")
    private String payType;

    /**
     * Parsed from overload_info into an OverLoadInfo object, or null when the key is absent.
     */
    @SerializedName("overload_info")
    private OverLoadInfo overLoadInfo;

    // 优惠券获取结果，有券时候不为null
    @SerializedName("cash_ticket")
    private CashTicket couponTips;

    // 优惠券支付result，不能重新分配优惠券，此时不为null,
    @SerializedName("cash_ticket_desc")
    private String cashTicketDesc;

    // 收银台优惠券获取结果，为true, 则进入去提示获取支付有券去分配
    @SerializedName("cash_ticket_need_assign")
    private boolean cashTicketNeedAssign;
    /**
     * Read from the wxnp_guide key into a WechatPayWithoutPswGuide, or left null when absent.
     */
    @SerializedName("wxnp_guide")
    private WechatPayWithoutPswGuide wechatPayWithoutPswGuide;
    /**
     * The verify_pay_password object is parsed into a PasswordConfiguration, whose only field is
     * its page title.
     */
    @SerializedName("verify_pay_password")
    private PasswordConfiguration passwordConfiguration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPayedTotalByCredit() {
        return isPayedTotalByCredit;
    }

    public void setPayedTotalByCredit(boolean payedTotalByCredit) {
        isPayedTotalByCredit = payedTotalByCredit;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Only url, isPayedTotalByCredit and payType appear here; the coupon, overload, guide and
        // password fields are left out, so a printed result such as
        // url=null,isPayedTotalByCredit=false,payType=x does not show them.
        return "url=" + url + ",isPayedTotalByCredit=" + isPayedTotalByCredit + ",payType=" + payType;
    }

    public CashTicket getCouponTips() {
        return couponTips;
    }

    public void setCouponTips(CashTicket couponTips) {
        this.couponTips = couponTips;
    }

    public String getCashTicketDesc() {
        return cashTicketDesc;
    }

    public void setCashTicketDesc(String cashTicketDesc) {
        this.cashTicketDesc = cashTicketDesc;
    }

    public boolean isCashTicketNeedAssign() {
        return cashTicketNeedAssign;
    }

    public WechatPayWithoutPswGuide getWechatPayWithoutPswGuide() {
        return wechatPayWithoutPswGuide;
    }

    public void setWechatPayWithoutPswGuide(WechatPayWithoutPswGuide wechatPayWithoutPswGuide) {
        this.wechatPayWithoutPswGuide = wechatPayWithoutPswGuide;
    }

    public void setCashTicketNeedAssign(boolean cashTicketNeedAssign) {
        this.cashTicketNeedAssign = cashTicketNeedAssign;
    }

    public OverLoadInfo getOverLoadInfo() {
        return overLoadInfo;
    }

    public void setOverLoadInfo(OverLoadInfo overLoadInfo) {
        this.overLoadInfo = overLoadInfo;
    }

    public PasswordConfiguration getPasswordConfiguration() {
        return passwordConfiguration;
    }

    public void setPasswordConfiguration(PasswordConfiguration passwordConfiguration) {
        this.passwordConfiguration = passwordConfiguration;
    }
}
