/*
 * Carries the mobile number and intercode, with no SMS code, for the presenter's retrieveByMobile
 * call, and builds the string map posted for it. createMobile reads the part type from
 * AccountGlobal's account params, whereas the constructor takes it from the caller.
 */
package com.meituan.epassport.modules.login.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;

import java.util.HashMap;
import java.util.Map;

@Keep
public class RetrieveInfo extends BaseLoginInfo {
    static {
        b.a("523b93f009e3d4d5f1efe95a139b7fec");
    }

    private String mobile;

    private int intercode;

    private boolean isWaiMaiLogin;

    public RetrieveInfo() {
    }

    public RetrieveInfo(String mobile, int intercode, String captcha, int partType) {
        super(captcha, partType);
        this.intercode = intercode;
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIntercode() {
        return intercode;
    }

    public void setIntercode(int intercode) {
        this.intercode = intercode;
    }

    public boolean isWaiMaiLogin() {
        return isWaiMaiLogin;
    }

    public void setWaiMaiLogin(boolean waiMaiLogin) {
        isWaiMaiLogin = waiMaiLogin;
    }

    /**
     * Shares its name with MobileLoginInfo.createMobile but returns a RetrieveInfo. Part type is
     * read from AccountGlobal at call time, so that must be configured first.
     */
    public static RetrieveInfo createMobile(int intercode, String mobile, boolean isWaiMaiLogin) {
        RetrieveInfo retrieveInfo = new RetrieveInfo();
        retrieveInfo.setIntercode(intercode);
        retrieveInfo.setMobile(mobile);
        retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
        retrieveInfo.setWaiMaiLogin(isWaiMaiLogin);
        return retrieveInfo;
    }

    /**
     * Returns a new map on each call. Its keys match MobileLoginInfo's map without sms_code:
     * dynamic_bg_source is always empty, isWaiMaiLogin appears only when true, and a null mobile
     * is stored as a null value.
     */
    public Map<String, String> createPostMap() {
        Map<String, String> retrieveInfoMap = new HashMap<>();
        retrieveInfoMap.put("mobile", getMobile());
        retrieveInfoMap.put("part_type", String.valueOf(getPartType()));
        retrieveInfoMap.put("intercode", String.valueOf(getIntercode()));
        retrieveInfoMap.put("dynamic_bg_source", "");
        if (isWaiMaiLogin()) {
            retrieveInfoMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
        return retrieveInfoMap;
    }
}
