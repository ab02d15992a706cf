/*
 * Abstract base for AccountLoginInfo, MobileLoginInfo and RetrieveInfo that holds the part type
 * and captcha they all carry. It is Serializable, so these fields travel with any subclass through
 * Java serialization.
 */
package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public abstract class BaseLoginInfo implements Serializable {
    /**
     * 用户类型
     */
    private int partType;

    /**
     * 验证码
     */
    private String captcha;

    public BaseLoginInfo() {

    }

    public BaseLoginInfo(String captcha, int partType) {
        this.captcha = captcha;
        this.partType = partType;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
