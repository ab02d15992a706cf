/*
 * Serves every EPassportApi call through one process-wide instance. Each call goes to a Retrofit
 * proxy that is built once against NetworkConstant.BASE_URL, with the shared CallFactory, an
 * io-scheduler call adapter and two interceptors. Every public method first calls getEPassportApi,
 * which writes the current Shark switch, combined with NVGlobal.isInit, into the shared
 * CallFactory. The method then wraps the proxy's Observable with ObservableUtil.asyncAppendParams.
 * The switch is an AtomicBoolean flipped by enableShark and disableShark, and it reaches the
 * factory only when the next request method runs. No method here reads or edits its arguments.
 */
package com.meituan.epassport.libcore.network;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.model.ScanLoginResult;
import com.meituan.epassport.libcore.modules.model.WXBindResult;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.libcore.network.interceptor.EPassportEnvInterceptor;
import com.meituan.epassport.libcore.network.interceptor.ParamsInterceptor;
import com.meituan.epassport.libcore.network.retrofit.EPassportApi;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.login.model.LogoutResult;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.modules.password.model.SmsCodeVerifyResult;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.ObservableUtil;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ApiHelper implements EPassportApi {

    /**
     * volatile makes the double-checked locking in getInstance sound: without it, another thread
     * could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile ApiHelper INSTANCE;

    /**
     * Assigned only by the constructor; every request method reaches it through getEPassportApi,
     * so the NV flag is refreshed first.
     */
    private EPassportApi mEPassportApi;
    /**
     * Starts false, so Shark is allowed by default; whether it is used also depends on
     * NVGlobal.isInit at request time.
     */
    private AtomicBoolean mDisableShark = new AtomicBoolean();

    static {
        b.a("718a724b8c0a92ae5045428035199e49");
    }

    private ApiHelper() {
        // Unlike the scan-login client, this one adds ParamsInterceptor and
        // EPassportEnvInterceptor, so every EPassportApi request passes through both; if the
        // CallFactory singleton is not yet built, it is created here.
        mEPassportApi = new Retrofit.Builder()
                .baseUrl(NetworkConstant.BASE_URL)
                .callFactory(CallFactory.getInstance())
                .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addInterceptor(new ParamsInterceptor())
                .addInterceptor(new EPassportEnvInterceptor())
                .build()
                .create(EPassportApi.class);
    }

    public static ApiHelper getInstance() {
        // The unlocked check skips synchronisation once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each constructing one.
        if (INSTANCE == null) {
            synchronized (ApiHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiHelper();
                }
            }
        }
        return INSTANCE;
    }

    public void enableShark() {
        // Only changes true to false; if the switch is already false the call does nothing, so the
        // net effect equals set(false).
        mDisableShark.compareAndSet(true, false);
    }

    public void disableShark() {
        // Flips false to true and leaves an existing true alone; the factory is untouched until
        // the next request method calls getEPassportApi.
        mDisableShark.compareAndSet(false, true);
    }

    private EPassportApi getEPassportApi() {
        if (mEPassportApi == null) {
            throw new NullPointerException("EPassportApi is null");
        }
        // Example: switch false and NVGlobal initialised gives true; with NVGlobal not initialised
        // the result is false whatever the switch says. The value stays on the singleton factory,
        // which the scan-login presenter's client also uses.
        CallFactory.getInstance().setUseNVNetwork(!mDisableShark.get() && NVGlobal.isInit());
        return mEPassportApi;
    }

    /**
     * 第三方系统基于账号的登录.
     */
    @Override
    public Observable<BizApiResponse<User>> loginWithAccount(
            Map<String, String> languageMap) {
        // As in every method below, the NV flag is written when this method is called, not when
        // the returned Observable is subscribed; another request method called in between writes
        // it again on the shared factory.
        return ObservableUtil.asyncAppendParams(getEPassportApi().loginWithAccount(languageMap));
    }

    /**
     * 第三方系统基于账号的登录 V2.
     */
    @Override
    public Observable<BizApiResponse<User>> loginWithAccountV2(Map<String, String> languageMap) {
        // Calls loginWithAccountV2 on the proxy, not loginWithAccount; the map is passed along as
        // given.
        return ObservableUtil.asyncAppendParams(getEPassportApi().loginWithAccountV2(languageMap));
    }

    /**
     * 通过九宫格密码登录.
     */
    @Override
    public Observable<BizApiResponse<User>> loginWithRms(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().loginWithRms(languageMap));
    }

    /**
     * 手机号登录.
     */
    @Override
    public Observable<BizApiResponse<User>> loginWithMobile(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().loginWithMobile(languageMap));
    }

    /**
     * 微信登录.
     */
    @Override
    public Observable<BizApiResponse<User>> loginWithWX(
            Map<String, String> languageMap) {
        // Same wrapping as the account logins; only the proxy method differs, so the request shape
        // is set entirely by EPassportApi's declaration.
        return ObservableUtil.asyncAppendParams(getEPassportApi().loginWithWX(languageMap));
    }

    /**
     * 账号绑定.
     */
    @Override
    public Observable<BizApiResponse<User>> bindWithAccount(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().bindWithAccount(languageMap));
    }

    /**
     * 手机号绑定.
     */
    @Override
    public Observable<BizApiResponse<User>> bindWithMobile(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().bindWithMobile(languageMap));
    }

    /**
     * 微信绑定.
     */
    @Override
    public Observable<BizApiResponse<WXBindResult>> bindWX(
            Map<String, String> languageMap) {
        // Returns WXBindResult, whereas bindWithAccount and bindWithMobile above return User.
        return ObservableUtil.asyncAppendParams(getEPassportApi().bindWX(languageMap));
    }

    /**
     * 微信解绑接口.
     */
    @Override
    public Observable<BizApiResponse<WXBindResult>> unbindWX(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().unbindWX(languageMap));
    }

    /**
     * 中心化扫码登录.
     */
    @Override
    public Observable<BizApiResponse<ScanLoginResult>> qrCodeScan(
            String qrcodeId,
            String clientId,
            String appName,
            String accessToken) {
        // Four Strings forwarded by position; swapping two still compiles but sends each value
        // under the wrong parameter.
        return ObservableUtil.asyncAppendParams(getEPassportApi().qrCodeScan(qrcodeId, clientId, appName, accessToken));
    }

    /**
     * 中心化扫码最后一步确认登录.
     */
    @Override
    public Observable<BizApiResponse<ScanLoginResult>> appScanConfirmLogin(
            String serialNumber,
            int status,
            String sign,
            String qrToken,
            String params) {
        // status is the only int; the four Strings go in the order serialNumber, sign, qrToken,
        // params, which the compiler cannot check.
        return ObservableUtil.asyncAppendParams(getEPassportApi().appScanConfirmLogin(serialNumber, status, sign, qrToken, params));
    }

    /**
     * 手机号登录/注册-发送验证码.
     */
    @Override
    public Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSms(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().sendMobileLoginSms(languageMap));
    }

    /**
     * 手机号登录/注册-发送验证码 V2.
     */
    @Override
    public Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSmsV2(Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().sendMobileLoginSmsV2(languageMap));
    }

    /**
     * 获取验证码图片.
     */
    @Override
    public Observable<ResponseBody> captcha(
            String token,
            int type) {
        // The only method here whose result is a raw ResponseBody rather than a BizApiResponse;
        // callers read the body themselves.
        return ObservableUtil.asyncAppendParams(getEPassportApi().captcha(token, type));
    }

    /**
     * 获取指定手机号或通行证账户用户名对应的脱敏手机号.
     */
    @Override
    public Observable<BizApiResponse<PhoneInfo>> getMaskMobile(Map<String, String> map) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().getMaskMobile(map));
    }

    /**
     * 获取指定手机号或通行证账户用户名对应的脱敏手机号 V2.
     */
    @Override
    public Observable<BizApiResponse<PhoneInfo>> getMaskMobileV2(Map<String, String> map) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().getMaskMobileV2(map));
    }

    /**
     * 找回密码第一步,发送短信验证码.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> sendSmsForPassword(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().sendSmsForPassword(languageMap));
    }

    /**
     * 找回密码第一步,发送短信验证码 V2.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> sendSmsForPasswordV2(Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().sendSmsForPasswordV2(languageMap));
    }

    /**
     * 找回密码第二步,验证验证码.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> verifySmsPassword(
            Map<String, String> languageMap) {
        // This class keeps no state between the password steps; each call sends only the map it is
        // given.
        return ObservableUtil.asyncAppendParams(getEPassportApi().verifySmsPassword(languageMap));
    }

    /**
     * 找回密码第三步,重设密码.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> resetPassword(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().resetPassword(languageMap));
    }

    /**
     * 通过手机号找回密码(九宫格).
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> findPasswordByMobile(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().findPasswordByMobile(languageMap));
    }

    /**
     * 退出登陆.
     */
    @Override
    public Observable<BizApiResponse<LogoutResult>> logout() {
        // Takes no arguments, so the request carries only what EPassportApi's declaration and the
        // interceptors add.
        return ObservableUtil.asyncAppendParams(getEPassportApi().logout());
    }

    /**
     * 发送短信验证码.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> sendSmsCode(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().sendSmsCode(languageMap));
    }

    /**
     * 发送短信验证码 V2.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> sendSmsCodeV2(Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().sendSmsCodeV2(languageMap));
    }

    /**
     * 验证手机验证码.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> verifySmsCode(
            Map<String, String>languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().verifySmsCode(languageMap));
    }

    /**
     * 单独的验证短信接口.
     */
    @Override
    public Observable<BizApiResponse<SmsCodeVerifyResult>> ngVerifySmsCode(
            Map<String, String>languageMap) {
        // Returns SmsCodeVerifyResult, not PhoneResult as verifySmsCode above does.
        return ObservableUtil.asyncAppendParams(getEPassportApi().ngVerifySmsCode(languageMap));
    }

    /**
     * 获取通行证账户列表.
     */
    @Override
    public Observable<BizApiResponse<AccInfo>> getListByMobile(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().getListByMobile(languageMap));
    }

    /**
     * 更改通行证账户.
     */
    @Override
    public Observable<BizApiResponse<IntResult>> changeAccount(
            Map<String, String>languageMap) {
        // Returns IntResult, as changePassword, modifySensetive and modifySub also do.
        return ObservableUtil.asyncAppendParams(getEPassportApi().changeAccount(languageMap));
    }

    /**
     * 修改当前登录通行证账号的密码.
     */
    @Override
    public Observable<BizApiResponse<IntResult>> changePassword(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().changePassword(languageMap));
    }

    /**
     * 基于账号和密码注册.
     */
    @Override
    public Observable<BizApiResponse<User>> signUp(
            Map<String, String>languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().signUp(languageMap));
    }

    /**
     * 基于账号和密码注册 V2.
     */
    @Override
    public Observable<BizApiResponse<User>> signUpV2(Map<String, String>languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().signUpV2(languageMap));
    }

    /**
     * 获取当前账号的信息.
     */
    @Override
    public Observable<BizApiResponse<BizInfoResult>> getCurrentAccountInfo() {
        return ObservableUtil.asyncAppendParams(getEPassportApi().getCurrentAccountInfo());
    }

    /**
     * 修改手机号发送验证码.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> sendLoggedInAccountSmsCode(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().sendLoggedInAccountSmsCode(languageMap));
    }

    /**
     * 验证验证码.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> verifyLoggedInAccountSmsCode(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().verifyLoggedInAccountSmsCode(languageMap));
    }


    /**
     * 更改当前账号的手机号.
     */
    @Override
    public Observable<BizApiResponse<PhoneResult>> bindMobile(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().bindMobile(languageMap));
    }

    /**
     * 登录成功后刷新token.
     */
    @Override
    public Observable<BizApiResponse<RefreshToken>> refreshToken(
            Map<String, String> languageMap) {
        // Goes through the same getEPassportApi path as the login calls, so a token refresh also
        // rewrites the shared NV flag.
        return ObservableUtil.asyncAppendParams(getEPassportApi().refreshToken(languageMap));
    }

    //-----------------------------------------------------------------------//
    //--------------------------------- 外卖 ---------------------------------//
    //-----------------------------------------------------------------------//

    /**
     * 外卖手机号注册.
     */
    @Override
    public Observable<BizApiResponse<User>> mobileSignUp(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().mobileSignUp(languageMap));
    }

    /**
     * 外卖语音验证码.
     */
    @Override
    public Observable<BizApiResponse<SendSmsResult>> mobileVoiceVerify(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().mobileVoiceVerify(languageMap));
    }

    /**
     * 语音登录
     */
    @Override
    public Observable<BizApiResponse<User>> mobileLoginViaVoice(
            Map<String, String> languageMap) {
        // Voice login returns User, while mobileVoiceVerify above returns SendSmsResult.
        return ObservableUtil.asyncAppendParams(getEPassportApi().mobileLoginViaVoice(languageMap));
    }

    //-----------------------------------------------------------------------//
    //------------------------------ 其他（结队及乱七八糟） -------------------------//
    //-----------------------------------------------------------------------//

    /**
     * 修改敏感词.
     */
    @Override
    public Observable<BizApiResponse<IntResult>> modifySensetive(
            Map<String, String> languageMap) {
        return ObservableUtil.asyncAppendParams(getEPassportApi().modifySensetive(languageMap));
    }

    /**
     * 结队注册.
     */
    @Override
    public Observable<BizApiResponse<SubAccountBean>> signUpSub(
            Map<String, String> languageMap) {
        // Returns the outer SubAccountBean, whereas querySubAccInfo below returns its nested
        // BizAcctInfoTOBean.
        return ObservableUtil.asyncAppendParams(getEPassportApi().signUpSub(languageMap));
    }

    /**
     * 获取子账号信息
     */
    @Override
    public Observable<BizApiResponse<SubAccountBean.BizAcctInfoTOBean>> querySubAccInfo(String accountId, String subAccountId) {
        // One of four methods taking separate arguments instead of a map; accountId comes before
        // subAccountId.
        return ObservableUtil.asyncAppendParams(getEPassportApi().querySubAccInfo(accountId, subAccountId));
    }

    /**
     * 修改结队账号信息
     */
    @Override
    public Observable<BizApiResponse<IntResult>> modifySub(
            Map<String, String> languageMap) {
        // ApiHelper implements EPassportApi, so each method added to that interface needs an
        // override here; routing it through getEPassportApi keeps the NV flag refresh and
        // asyncAppendParams wrapping consistent.
        return ObservableUtil.asyncAppendParams(getEPassportApi().modifySub(languageMap));
    }
}
