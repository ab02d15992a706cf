/*
 * Carries the phone login fields (area code, mobile number, verification code, verification type,
 * remember flag) plus the base class's second-verify flag and request and response codes. The two
 * direct constructors pass false and two empty strings to the base. The map constructor rebuilds
 * an instance from strings. createPostMap writes every field back under the same keys that
 * constructor reads, so the two form a round trip.
 */
package com.meituan.epassport.libcore.modules.loginv2.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号，验证码等使用这个类进行封装并且传递数据
 */

@Keep
public class MobileInfoNew extends BaseInfoNew {

    /**
     * Used only when the map has no interCode entry; Integer.valueOf then parses it to 86.
     */
    public static final String DEFAULT_INTER_CODE = "86";
    //手机号
    private String mobile;
    //验证码
    private String smsCode;
    //验证码类型
    private String verifyType;
    //国际码
    private int interCode;
    //记住登录密码标志
    private boolean rememberPassword;

    static {
        PaladinResources.register("ee8b3b08329faa32fcd5aa4ba39627fc");
    }

    public MobileInfoNew(int interCode, String mobile, String smsCode, String verifyType,
            boolean rememberPassword) {
        super(false, "", "");
        this.interCode = interCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.verifyType = verifyType;
        this.rememberPassword = rememberPassword;
    }

    /**
     * Short form for SMS code logins: verifyType is fixed to "SMS" and rememberPassword to false.
     */
    public MobileInfoNew(int interCode, String mobile, String smsCode) {
        super(false, "", "");
        this.interCode = interCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.verifyType = "SMS";
        this.rememberPassword = false;
    }

    /**
     * 从Map中解析出来的数据
     */
    public MobileInfoNew(@NonNull Map<String, String> maps) {
        // Boolean.valueOf gives true only for the text true in any letter case, so a missing
        // secondVerify becomes false, as does a missing rememberPassword below.
        super(Boolean.valueOf(maps.get("secondVerify")),
                maps.get("requestCode"),
                maps.get("responseCode"));
        String tmpInterCode = maps.get("interCode");
        // A present but non-numeric interCode, such as "CN", makes Integer.valueOf throw
        // NumberFormatException.
        this.interCode = Integer
                .valueOf(tmpInterCode == null ? DEFAULT_INTER_CODE : tmpInterCode);
        this.mobile = maps.get("mobile");
        this.smsCode = maps.get("smsCode");
        this.verifyType = maps.get("verifyType");
        this.rememberPassword = Boolean.valueOf(maps.get("rememberPassword"));
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getInterCode() {
        return interCode;
    }

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }


    /**
     * Every value goes in as a string: interCode 852 becomes "852" and booleans become "true" or
     * "false". Null fields are stored as null values, which HashMap accepts.
     */
    public Map<String, String> createPostMap() {
        Map<String, String> maps = new HashMap<>();
        maps.put("interCode", String.valueOf(getInterCode()));
        maps.put("mobile", getMobile());
        maps.put("smsCode", getSmsCode());
        maps.put("verifyType", getVerifyType());
        maps.put("rememberPassword", String.valueOf(isRememberPassword()));
        maps.put("secondVerify", String.valueOf(isSecondVerify()));
        maps.put("requestCode", getRequestCode());
        maps.put("responseCode", getResponseCode());
        return maps;
    }

}
