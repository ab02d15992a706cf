/*
 * Maps a scenario name to a new SkyeyeModule that sends that scenario's reports. Callers get the
 * one registry through getInstance and then call getModule with a name. Each call builds a fresh
 * module object, and the registry caches none of them. Unknown names fall back to the dynamic
 * login module instead of failing.
 */
package com.meituan.passport.exception.skyeyemonitor;

import com.meituan.passport.exception.skyeyemonitor.module.AccountLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileGetMobileModule;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTelecomGetMobileModule;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTelecomLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.DynamicLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.FaceLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.SkyeyeModule;
import com.meituan.passport.exception.skyeyemonitor.module.IdentifyVerificationModule;
import com.meituan.passport.exception.skyeyemonitor.module.NewShareLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.ExceptionReporter;
import com.meituan.passport.exception.skyeyemonitor.module.OauthUnbindedLoginModule;
import com.meituan.passport.exception.skyeyemonitor.module.RetrievePasswordModule;
import com.meituan.passport.exception.skyeyemonitor.module.SecondVerificationModule;

public class SkyeyeMonitorRegistry {

    static {
        com.meituan.android.paladin.b.a("a2d5d44024703330332ad532ad55cb97");
    }

    /**
     * Creates the registry on the first call and returns that same object on every later call.
     */
    public static SkyeyeMonitorRegistry getInstance() {
        if (instance == null) {
            instance = new SkyeyeMonitorRegistry();
        }
        return instance;
    }

    private SkyeyeMonitorRegistry() {
    }

    /**
     * The switch matches the exact, case-sensitive name. A null name throws NullPointerException,
     * because a switch on a String calls hashCode on it. For example, "face_login" yields a
     * FaceLoginModule, while "Face_Login" falls through to the default.
     */
    public SkyeyeModule getModule(String moduleName) {
        SkyeyeModule module;
        switch (moduleName) {
            case "dynamic_login":
                module = new DynamicLoginModule();
                break;
            case "account_login":
                module = new AccountLoginModule();
                break;
            case "oauth_login_binded":
                module = new ExceptionReporter();
                break;
            case "oauth_login_unbinded":
                module = new OauthUnbindedLoginModule();
                break;
            case "new_share_login":
                module = new NewShareLoginModule();
                break;
            case "face_login":
                module = new FaceLoginModule();
                break;
            case "chinamobile_login":
                module = new ChinaMobileLoginModule();
                break;
            case "chinatelecom_login":
                module = new ChinaTelecomLoginModule();
                break;
            case "chinamobile_login_get_mobile":
                module = new ChinaMobileGetMobileModule();
                break;
            case "chinatelecom_login_get_mobile":
                module = new ChinaTelecomGetMobileModule();
                break;
            case "retrieve_password":
                module = new RetrievePasswordModule();
                break;
            case "identify_verification":
                module = new IdentifyVerificationModule();
                break;
            case "second_verification":
                module = new SecondVerificationModule();
                break;
            // Any name not listed here, misspellings included, gets a dynamic login module.
            // Reports for an unknown scenario are therefore sent through that module and raise no
            // error.
            default:
                module = new DynamicLoginModule();
                break;
        }
        return module;
    }

    /**
     * Stays null until the first getInstance call and then holds the single registry.
     */
    private static SkyeyeMonitorRegistry instance;
}
