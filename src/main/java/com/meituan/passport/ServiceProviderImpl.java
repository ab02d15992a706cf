/*
 * Resolves phone controllers and network service tasks. getCountryController hands the id straight
 * to PhoneControllerFactory. getService first asks NetWorkServiceCache for a registered task and
 * only when none is found builds a new service for the requested type from a fixed switch, so
 * uncached types get a fresh object on every call and unknown types get null.
 */
package com.meituan.passport;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.country.PhoneControllerFactory;
import com.meituan.passport.country.phonecontroler.PhoneController;
import com.meituan.passport.jsbridge.service.OAuthBindConfirmService;
import com.meituan.passport.jsbridge.service.OAuthBindService;
import com.meituan.passport.jsbridge.service.SecondVerifyBindService;
import com.meituan.passport.service.AccountLoginService;
import com.meituan.passport.service.BindMobileLoginService;
import com.meituan.passport.service.BindPhoneService;
import com.meituan.passport.service.ChinaMobileLoginService;
import com.meituan.passport.service.ChinaMobileLoginService2;
import com.meituan.passport.service.ChinaTelecomLoginService;
import com.meituan.passport.service.ChinaTelecomTicketRegisterService;
import com.meituan.passport.service.CheckUserNameService;
import com.meituan.passport.service.DynamicLoginService;
import com.meituan.passport.service.FaceCollectShowService;
import com.meituan.passport.service.FaceLoginApplyService;
import com.meituan.passport.service.FaceLoginService;
import com.meituan.passport.service.FaceOpenApplyService;
import com.meituan.passport.service.FaceOpenService;
import com.meituan.passport.service.IdentifyVerificationService;
import com.meituan.passport.service.LogoutService;
import com.meituan.passport.service.MobileLoginService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.NewShareLoginService;
import com.meituan.passport.service.OAuthLoginService;
import com.meituan.passport.service.PeaseSmsService;
import com.meituan.passport.service.ResetPasswordService;
import com.meituan.passport.service.ServiceTask;
import com.meituan.passport.service.TicketLoginService;
import com.meituan.passport.service.VerifyLoginService;
import com.meituan.passport.service.YodaSmsCodeService;

/**
 * Loading the class also runs the static block, which registers it with PaladinResources.
 */
class ServiceProviderImpl implements ServiceProvider {
    static {
        PaladinResources.record("76a72676b7393f8861c8f499538db0bc");
    }

    /**
     * No range check is done here; what an unknown id yields is decided by PhoneControllerFactory.
     */
    @Override
    public PhoneController getCountryController(int id) {
        return PhoneControllerFactory.getPhoneController(id);
    }

    @Override
    public <N extends ServiceTask> N getService(NetWorkServiceType type) {
        // A cached task wins over the switch, so registering a provider for a type overrides the
        // default service for that type.
        ServiceTask task = NetWorkServiceCache.getInstance().getService(type);
        if (task != null) {
            return (N) task;
        }
        // Each case builds a new instance; e.g. two calls for TYPE_DYNAMIC_LOGIN with nothing
        // cached return two distinct DynamicLoginService objects. A null type gets past the cache
        // lookup but throws NullPointerException at this switch.
        switch (type) {
            case TYPE_ACCOUNT_LOGIN:
                return (N) new AccountLoginService();
            case TYPE_REQUESTCODE:
                return (N) new PeaseSmsService();
            case TYPE_SEND_SMS_CODE:
                return (N) new MobileLoginService();
            // The three OAuth bind types map to classes from the jsbridge service package rather
            // than the common service package.
            case TYPE_BIND_OAUTH_JS_BRIDGE:
                return (N) new OAuthBindService();
            case TYPE_BIND_OAUTH_SECOND_VERFIY:
                return (N) new SecondVerifyBindService();
            case TYPE_BIND_OAUTH_CONFIRM:
                return (N) new OAuthBindConfirmService();
            case TYPE_OAUTH_LOGIN:
                return (N) new OAuthLoginService();
            case TYPE_CHECK_USER_NAME:
                return (N) new CheckUserNameService();
            case TYPE_BP_SEND_SMS_CODE:
                return (N) new YodaSmsCodeService();
            case TYPE_BIND_PHONE:
                return (N) new BindPhoneService();
            // TYPE_MOBILE_LOGIN and TYPE_MOBILE_REGISTER map to two different classes,
            // ChinaMobileLoginService and ChinaMobileLoginService2.
            case TYPE_MOBILE_LOGIN:
                return (N) new ChinaMobileLoginService();
            case TYPE_MOBILE_REGISTER:
                return (N) new ChinaMobileLoginService2();
            case TYPE_TELECOM_LOGIN:
                return (N) new ChinaTelecomLoginService();
            case TYPE_TELECOM_REGISTER:
                return (N) new ChinaTelecomTicketRegisterService();
            case TYPE_REPORT_LOGOUT_INFO:
                return (N) new LogoutService();
            case TYPE_NEW_SSOLOGIN:
                return (N) new NewShareLoginService();
            // Near-identical names: TYPE_IDENTIFY_VERIFICATION_SERVICE builds
            // IdentifyVerificationService, while TYPE_IDENTIFY_VERIFICATION below builds
            // TicketLoginService.
            case TYPE_IDENTIFY_VERIFICATION_SERVICE:
                return (N) new IdentifyVerificationService();
            case TYPE_VERIFY_LOGIN:
                return (N) new VerifyLoginService();
            case TYPE_RETRIEVE_PASSWORD:
                return (N) new ResetPasswordService();
            case TYPE_IDENTIFY_VERIFICATION:
                return (N) new TicketLoginService();
            case TYPE_BIND_MOBILE_LOGIN:
                return (N) new BindMobileLoginService();
            case TYPE_DYNAMIC_LOGIN:
                return (N) new DynamicLoginService();
            case TYPE_FACE_COLLECT_SHOW:
                return (N) new FaceCollectShowService();
            case TYPE_FACE_OPEN_APPLY:
                return (N) new FaceOpenApplyService();
            case TYPE_FACE_OPEN:
                return (N) new FaceOpenService();
            case TYPE_FACE_LOGIN_APPLY:
                return (N) new FaceLoginApplyService();
            case TYPE_FACE_LOGIN:
                return (N) new FaceLoginService();
            // Types with no case and no cached task return null, so callers must check the result.
            default:
                return null;
        }
    }
}
