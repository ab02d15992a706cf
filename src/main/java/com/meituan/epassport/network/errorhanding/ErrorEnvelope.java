/*
 * Holds the details of one error: the throwable's class, whether it was consumed, an SDK version,
 * a code, and a message that grows with each set call. toString prints all five fields on separate
 * lines.
 */
package com.meituan.epassport.network.errorhanding;

import android.support.annotation.Nullable;

import com.meituan.android.paladin.b;

/**
 * 类说明：错误的链路信息
 */
public class ErrorEnvelope {

    private Class<?> errorClass;
    private boolean comsumed;
    private String sdkVersion;
    private int errorCode;
    /**
     * Starts as an empty string rather than null, so the first setErrorMessage call assigns
     * instead of appending.
     */
    private String errorMessage = "";

    static {
        b.a("0fba206c1946978aac674227a1a1f157");
    }

    @Override
    public String toString() {
        return "{\n errorClass=" + errorClass + "\n comsumed=" + comsumed + "\n sdkVersion='" + sdkVersion + '\'' + "\n errorCode=" + errorCode + "\n errorMessage='" + errorMessage + '\'' + "\n}";
    }

    public Class<?> getErrorClass() {
        return errorClass;
    }

    public void setErrorClass(Class<?> errorClass) {
        this.errorClass = errorClass;
    }

    public boolean isComsumed() {
        return comsumed;
    }

    public void setComsumed(boolean comsumed) {
        this.comsumed = comsumed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Appends rather than replaces once a message is present, joining with an underscore: setting
     * "a" then "b" yields "a_b". If null is stored first, the next call replaces it, because null
     * counts as empty.
     */
    public void setErrorMessage(String errorMessage) {
        if (!isEmpty(this.errorMessage)) {
            this.errorMessage = this.errorMessage + "_" + errorMessage;
        } else {
            this.errorMessage = errorMessage;
        }
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    private boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }
}
