/*
 * Unchecked exception carrying the InstallErrorCode of a failed install, readable again through
 * getErrorCode.
 */
package com.meituan.doraemon.sdk.install.exception;

import com.meituan.doraemon.install.exception.InstallErrorCode;

import com.meituan.android.paladin.b;

/**
 * 安装失败异常
 */
public class InstallException extends RuntimeException {

    private InstallErrorCode code;

    static {
        b.a("84b6c9e84dec0086e270848b1bcfe0c0");
    }

    public InstallException(InstallErrorCode code) {
        // The message is the code's toString(), so a null code fails here with a
        // NullPointerException.
        super(code.toString());
        this.code = code;
    }

    public InstallErrorCode getErrorCode() {
        return code;
    }
}
