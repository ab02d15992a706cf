/*
 * Holds the area code and mobile number needed to request an SMS code, and turns them into the
 * string map sent with that request.
 */
package com.meituan.epassport.libcore.modules.loginv2.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码实体
 */

@Keep
public class SmsInfo {
    //手机号
    private String mobile;
    //国际区号
    private int interCode;

    static {
        PaladinResources.register("0573f3e7383a29f9278c0c0117eaed0f");
    }

    public int getInterCode() {
        return interCode;
    }

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 创建发送短信需要的参数模型
     */
    public static SmsInfo createInfo(int interCode, String mobile) {
        // Both setters are applied, so the result never keeps interCode at its default 0 unless 0
        // is passed.
        SmsInfo info = new SmsInfo();
        info.setInterCode(interCode);
        info.setMobile(mobile);
        return info;
    }

    /**
     * 需要发送的请求参数体
     */
    public Map<String, String> createPostMap() {
        // interCode goes through String.valueOf, so 86 becomes "86"; a null mobile is stored as a
        // null value.
        Map<String, String> maps = new HashMap<>();
        maps.put("interCode", String.valueOf(getInterCode()));
        maps.put("mobile", getMobile());
        return maps;
    }
}
