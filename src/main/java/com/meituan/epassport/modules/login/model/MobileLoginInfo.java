/*
 * Holds an SMS-code login by mobile number and converts it into the string map that is posted as
 * request parameters. createMobile fills the fields and reads the part type from AccountGlobal's
 * account params. The constructor instead takes part type and captcha from the caller.
 */
package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录入参类
 */
@Keep
public class MobileLoginInfo extends BaseLoginInfo {

    static {
        b.a("674737f858d949153f9075a7c850573f");
    }

    public MobileLoginInfo() {
    }

    /**
     * Sent as intercode in decimal; an unset value is 0 and is still sent.
     */
    private int interCode;
    private String mobile;
    private String smsCode;
    private boolean isWaiMaiLogin;

    /**
     * Leaves isWaiMaiLogin false; the captcha is passed to the base class but is not written by
     * createPostMap.
     */
    public MobileLoginInfo(String mobile, int interCode, String smsCode, String captcha, int partType) {
        super(captcha, partType);
        this.interCode = interCode;
        this.mobile = mobile;
        this.smsCode = smsCode;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isWaiMaiLogin() {
        return isWaiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        isWaiMaiLogin = waiMaiLogin;
    }

    @NonNull
    public Map<String, String> createPostMap() {
        // Builds a fresh map on each call; unlike AccountLoginInfo, there is no overload that
        // fills a caller's map.
        Map<String, String> mobileLoginInfoMap = new HashMap<>();
        mobileLoginInfoMap.put("mobile", getMobile());
        mobileLoginInfoMap.put("sms_code", getSmsCode());
        mobileLoginInfoMap.put("intercode", String.valueOf(getInterCode()));
        mobileLoginInfoMap.put("part_type", String.valueOf(getPartType()));
        // dynamic_bg_source is always present, with an empty value.
        mobileLoginInfoMap.put("dynamic_bg_source", "");
        // The flag appears only when true, with its own name as the value.
        if (isWaiMaiLogin()) {
            mobileLoginInfoMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
        return mobileLoginInfoMap;
    }

    public static MobileLoginInfo createMobile(int intercode, String mobile, String smsCode, boolean isWaiMaiLogin) {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        mobileLoginInfo.setInterCode(intercode);
        mobileLoginInfo.setMobile(mobile);
        mobileLoginInfo.setSmsCode(smsCode);
        mobileLoginInfo.setWaiMaiLogin(isWaiMaiLogin);
        // Part type comes from AccountGlobal at call time, so the global account params must be
        // configured before this factory runs.
        mobileLoginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
        return mobileLoginInfo;
    }
}
