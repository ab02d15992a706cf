/*
 * Plain data holder for an SMS code response: a captcha URL, a request code and a boolean result,
 * each with its own getter and setter.
 */
package com.meituan.fd.xiaodai.ocr.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class SmsCodeDataBean {

    static {
        b.a("577805695ce6dc038c57398f2b85a38c");
    }

    private String captchaUrl;
    private String requestCode;
    /**
     * Stays false until setResult is called.
     */
    private boolean result;

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
