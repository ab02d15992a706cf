/*
 * Builds the request for bank card details sent to a fixed path, optionally carrying the card
 * number, and offers a static helper that returns a sample BankInfo.
 */
package com.meituan.android.pay.model.request;

import android.text.TextUtils;

import com.meituan.android.pay.model.bean.BankInfo;
import com.meituan.android.pay.model.bean.NoPasswordGuide;
import com.meituan.android.pay.model.bean.NoPasswordPay;

//获取银行卡详情
public class BankInfoRequestMT extends PayRequest<BankInfo> {

    private static final String PATH = "/quickpay/startpay";
    private static final String BANK_CARD_NO = "bankcard_no";

    /**
     * A null or empty card number leaves the bankcard_no parameter out entirely, instead of
     * sending an empty value.
     */
    public BankInfoRequestMT(String bankCardNo) {
        if (!TextUtils.isEmpty(bankCardNo)) {
            getParam().put(BANK_CARD_NO, bankCardNo);
        }
    }

    /**
     * The returned BankInfo has only its submit URL set, to "/abc"; every other field keeps the
     * value a fresh BankInfo starts with.
     */
    public static BankInfo getTestBankInfo() {
        BankInfo bankInfo = new BankInfo();
        // The test objects below are built but not attached to the returned info
        NoPasswordPay noPasswordPay = new NoPasswordPay();
        noPasswordPay.setTitle("\u5c0f\u989d\u7ef5\u5bc6");
        noPasswordPay.setCheckboxText("\u4e0d\u518d\u63d0\u9192");
        noPasswordPay.setConfirmText("\u786e\u5b9a");
        noPasswordPay.setTip("\u5c0f\u989d\u7ef5\u5bc6\u5185\u5bb9");
        NoPasswordGuide noPasswordGuide = new NoPasswordGuide();
        noPasswordGuide.setCancelText("cancel");
        noPasswordGuide.setConfirmText("confirm");
        noPasswordGuide.setCredit(100);
        noPasswordGuide.setDescription("\u770b\u770b");
        noPasswordGuide.setProcotolText("\u540c\u610f");
        noPasswordGuide.setProcotolUrl("http://www.baidu.com");
        noPasswordGuide.setProtocolTip("\u6587\u6848");
        noPasswordGuide.setTitle("\u5566\u5566\u5566");
        noPasswordGuide.setSuccessTip("\u6210\u529f\u5566");
        bankInfo.setSubmitUrl("/abc");
        return bankInfo;
    }

    /**
     * PayRequest.isNeedFingerPrint compares this path against three fixed paths; none equals
     * "/quickpay/startpay", so for this request the decision falls through to the superclass.
     */
    @Override
    public String createPath() {
        return PATH;
    }
}
