/*
 * Carries the payment-page data that CashierRequest yields from /cashier/payinfo: order number,
 * amount, subject, expiry, the list of Payment options, banners, coupon data and credit info. Gson
 * fills the fields by the keys in @SerializedName, so a field's Java name can change but its key
 * cannot without the value no longer matching the JSON. The field mobile has no annotation and is
 * matched by its own name. Every member is a plain getter or setter with no checks, so missing
 * keys leave null for objects and zero for numbers.
 */
package com.meituan.android.cashier.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * 收银台数据
 */
@JsonBean
public class Cashier implements Serializable {

    @SerializedName("head_notice")
    private String headNotice;

    @SerializedName("tradeno")
    private String tradeNo;

    /**
     * Parsed as a float; for example a JSON value of 12.5 is stored as 12.5f, and an absent key
     * leaves 0.
     */
    @SerializedName("total_fee")
    private float totalFee;

    /**
     * The JSON key is subject while the Java name is orderName, so search by the key when tracing
     * server fields.
     */
    @SerializedName("subject")
    private String orderName;

    /**
     * Stored as a plain int with no unit conversion; an absent key yields 0.
     */
    @SerializedName("expire_time")
    private int expireTime;

    /**
     * Read from pay_info; Gson builds a List of Payment, and the list is null rather than empty
     * when the key is missing.
     */
    @SerializedName("pay_info")
    private List<Payment> paymentList;

    private String mobile;

    @SerializedName("head_info")
    private String headInfo;

    @SerializedName("banner")
    List<BannerItem> bannerList;

    // 优惠券
    @SerializedName("cash_ticket")
    private CashTicket cashTicket;
    // 商户订单支持的优惠券的数量
    @SerializedName("cash_ticket_count")
    private int cashierTicketCount;
    // 优惠券的市场活动描述
    @SerializedName("cash_ticket_desc")
    private String cashTicketDesc;
    @SerializedName("subject_url")
    private String subjectUrl;

    @SerializedName("credit_info")
    private CreditInfo creditInfo;

    public String getHeadNotice() {
        return headNotice;
    }

    public void setHeadNotice(String headNotice) {
        this.headNotice = headNotice;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public float getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(float totalFee) {
        this.totalFee = totalFee;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public List<Payment> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<Payment> paymentList) {
        this.paymentList = paymentList;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(String headInfo) {
        this.headInfo = headInfo;
    }

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public CashTicket getCashTicket() {
        return cashTicket;
    }

    public void setCashTicket(CashTicket cashTicket) {
        this.cashTicket = cashTicket;
    }

    public int getCashierTicketCount() {
        return cashierTicketCount;
    }

    public void setCashierTicketCount(int cashierTicketCount) {
        this.cashierTicketCount = cashierTicketCount;
    }

    public String getCashTicketDesc() {
        return cashTicketDesc;
    }

    public void setCashTicketDesc(String cashTicketDesc) {
        this.cashTicketDesc = cashTicketDesc;
    }

    public String getSubjectUrl() {
        return subjectUrl;
    }

    public void setSubjectUrl(String subjectUrl) {
        this.subjectUrl = subjectUrl;
    }

    public CreditInfo getCreditInfo() {
        return creditInfo;
    }

    public void setCreditInfo(CreditInfo creditInfo) {
        this.creditInfo = creditInfo;
    }
}
