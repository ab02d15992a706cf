/*
 * Maps PassportConfig flags to an integer mode, 2 when login mode is enabled and 1 otherwise. Two
 * methods override that default, one from a request header and one from force-register mode.
 */
package com.meituan.passport.utils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.pojo.request.RequestParams;

/**
 * 登录 Mode 的判断
 */
public class PassportModeResolver {

    static {
        PaladinResources.register("d7a0f2586d9ba602b8b0c12e49f48f6d");
    }

    /**
     * 根据外部Request获取登录策略
     */
    public static int resolveModeFromRequest(RequestParams requestParams){
        // Any non-null header value wins over the config flag.
        if (requestParams.findHeader("fromOrderFragment") != null){
            return 2;
        }
        return PassportConfig.isLoginModeEnabled() ? 2 : 1;
    }

    /**
     * 获取本地登录策略
     */
    public static int resolveMode(){
        return PassportConfig.isLoginModeEnabled() ? 2 : 1;
    }

    /**
     * 严格管控 MODE
     */
    public static int resolveModeStrict(){
        // Checked first, so force-register mode yields 1 even when login mode is enabled.
        if(PassportConfig.isForceRegisterMode()){
            return 1;
        }
        return PassportConfig.isLoginModeEnabled() ? 2 : 1;
    }
}
