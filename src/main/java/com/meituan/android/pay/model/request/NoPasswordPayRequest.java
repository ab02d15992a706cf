package com.meituan.android.pay.model.request;

import com.meituan.android.pay.model.bean.BankInfo;

/**
 * Answers quick pay's password-free pay offer (its confirm page) to the URL the page was given:
 * whether password-free pay is taken (1) and whether the offer is not to be shown again (1: the
 * box ticked). The answer is the pay step's BankInfo (paid or not).
 */
public class NoPasswordPayRequest extends PayRequest<BankInfo> {

    private final String path;

    public NoPasswordPayRequest(String path, int noPasswordPay, int ignore) {
        this.path = path;
        getParam().put("nopassword_pay", String.valueOf(noPasswordPay));
        getParam().put("nopassword_ignore", String.valueOf(ignore));
    }

    @Override
    public String createPath() {
        return path;
    }
}
