/*
 * Carries a server error code and message through RxJava as an unchecked exception. It also holds
 * optional verification details that callers set after construction: captcha token, masked mobile,
 * request code, ticket, second-verify flag, verify type and extra data. getErrorMsg and toastError
 * pick the text to show, and both swap in the ERP account text for code 1001 under different
 * conditions.
 */
package com.meituan.epassport.network.errorhanding;

import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.networkv2.model.DataBaseModel;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

/**
 * 后台返回的错误异常类，封装了错误码和错误信息
 */
public class ServerException extends RuntimeException {
    static {
        com.meituan.android.paladin.b.a("36313a1efdc87e8508b9d7255a3ffe2f");
    }
    /**
     * Public and mutable; handlers compare it directly against codes such as 1006 or 2001.
     */
    public int code;

    public String message;

    private String mCaptchaToken;

    private String maskMobile;

    private String requestCode;//验证码请求码

    private String ticket;

    private boolean secondVerify;

    private String verifyType;

    private DataBaseModel exceptionData;

    public ServerException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public String getCaptchaToken() {
        return mCaptchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        mCaptchaToken = captchaToken;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }


    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public boolean isSecondVerify() {
        return secondVerify;
    }

    public void setSecondVerify(boolean secondVerify) {
        this.secondVerify = secondVerify;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * A message containing a dot is returned untouched whatever the code. Otherwise, code 1001
     * gets the ERP text only in ERP mode with the theme flag enabled. Example: code 1001 with
     * "Wrong account" in ERP mode with the flag on gives the ERP text, while "Wrong account." is
     * returned as is.
     */
    public String getErrorMsg() {
        /**
         * 处理特殊code，定制错误文案
         */
        if (null != message && message.contains(".")) {
            return message;
        }
        if (code == 1001 && AccountGlobal.INSTANCE.isERP() && ThemeHolder.theme.isErpAccountErrorEnabled()) {
            return StringUtils.getString(R.string.epassport_account_error_erp);
        }
        return message;
    }


    public int getErrorCode() {
        return code;
    }

    /**
     * Returns an empty string and shows nothing for a null context; otherwise it toasts and
     * returns the same text. Unlike getErrorMsg it skips the dot check and the theme flag, so code
     * 1001 in ERP mode always toasts the ERP text.
     */
    public String toastError(Context context) {

        if (context == null) {
            return "";
        }

        String onError = this.message;
        /**
         * 处理特殊code，定制错误文案
         */
        if (code == 1001 && AccountGlobal.INSTANCE.isERP()) {
            onError = context.getString(R.string.epassport_account_error_erp);
        }
        ToastUtils.show(context, onError);
        return onError;
    }

    public DataBaseModel getExceptionData() {
        return exceptionData;
    }

    public void setExceptionData(DataBaseModel exceptionData) {
        this.exceptionData = exceptionData;
    }

    /**
     * verifyType and exceptionData are left out of this text.
     */
    @Override
    public String toString() {
        return "ServerException{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", mCaptchaToken='" + mCaptchaToken + '\'' +
                ", maskMobile='" + maskMobile + '\'' +
                ", requestCode='" + requestCode + '\'' +
                ", ticket='" + ticket + '\'' +
                ",secondVerify='" + secondVerify + '\'' +
                '}';
    }
}
