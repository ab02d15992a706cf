/*
 * Plain mutable holder for one bank card as BankcardItem renders it: bank name, card number,
 * review and payment status codes, account id and business type codes. The fields are public and
 * are also reached through getters and setters that copy values in and out with no checks.
 */
package com.dianping.merchant.t.bankcard.model;

import java.util.List;

public class BankcardModel {
    /**
     * 银行名称
     */
    public String bankName;
    /**
     * 审核状态码
     */
    public int verifyStatusCode;
    /**
     *银行卡号
     */
    public String bankCardNum;
    /**
     * 收款状态码
     */
    public int paymentStatusCode;
    /**
     * 账户ID
     */
    public int accountID;
    /**
     * 使用的业务范围
     */
    public List<Integer> bizType;

    /**
     * BankcardItem compares this name exactly with the BankcardNameDefine constants to pick the
     * bank logo.
     */
    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getVerifyStatusCode() {
        return verifyStatusCode;
    }

    public void setVerifyStatusCode(int verifyStatusCode) {
        this.verifyStatusCode = verifyStatusCode;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public void setBankCardNum(String bankCardNum) {
        this.bankCardNum = bankCardNum;
    }

    public int getAccountID() {
        return accountID;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public int getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public void setPaymentStatusCode(int paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
    }

    /**
     * BankcardItem loops over this list without a null check, so it should be set (possibly empty)
     * before the model is rendered.
     */
    public List<Integer> getBizType() {
        return bizType;
    }

    public void setBizType(List<Integer> bizType) {
        this.bizType = bizType;
    }
}
