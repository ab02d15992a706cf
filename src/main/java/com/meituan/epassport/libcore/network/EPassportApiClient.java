/*
 * Exposes every EPassportApi call through one lazily created singleton that wraps a Retrofit
 * proxy. Each method first passes through prepareApi, which refreshes the NV-network flag on the
 * shared NetworkCallFactory from the pause state and the global NetworkConfig. It then calls the
 * same method on the proxy and hands the resulting Observable to ObservableUtil.asyncAppendParams.
 * Requests go through the shared call factory, Gson conversion and an RxJava adapter that
 * subscribes on the IO scheduler. pause and resume only flip a flag, which is read at the next
 * prepareApi call.
 */
package com.meituan.epassport.libcore.network;

import com.dianping.nvnetwork.NetworkConfig;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.modules.model.ScanLoginResult;
import com.meituan.epassport.libcore.modules.model.WXBindResult;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.libcore.network.interceptor.ParamsInterceptor;
import com.meituan.epassport.libcore.network.interceptor.EPassportEnvInterceptor;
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

/**
 * SDK 业务网络客户端类
 */
public class EPassportApiClient implements EPassportApi {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built client.
     */
    private static volatile EPassportApiClient instance;
    private EPassportApi api;
    /**
     * Starts false, so until pause is called the NV stack is allowed whenever NetworkConfig is
     * enabled.
     */
    private AtomicBoolean paused = new AtomicBoolean();

    static {
        PaladinResources.register("718a724b8c0a92ae5045428035199e49");
    }

    private EPassportApiClient() {
        // Runs once per process because the constructor is private and only getInstance calls it;
        // every request from this client uses the call factory held by NetworkHelper.
        api = new Retrofit.Builder()
                .baseUrl("https://auth.example")
                .callFactory(NetworkHelper.getCallFactory())
                .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addInterceptor(new ParamsInterceptor())
                .addInterceptor(new EPassportEnvInterceptor())
                .build()
                .create(EPassportApi.class);
    }

    public static EPassportApiClient getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads from each building one.
        if (instance == null) {
            synchronized (EPassportApiClient.class) {
                if (instance == null) {
                    instance = new EPassportApiClient();
                }
            }
        }

        return instance;
    }

    public void resume() {
        // compareAndSet makes both calls idempotent: resuming an unpaused client or pausing a
        // paused one changes nothing.
        paused.compareAndSet(true, false);
    }

    public void pause() {
        paused.compareAndSet(false, true);
    }

    private EPassportApi prepareApi() {
        if (api == null) {
            throw new NullPointerException("EPassportApi is null");
        }
        // Writes to the shared factory on every call. If paused is true, the flag is false
        // whatever NetworkConfig says; if paused is false and NetworkConfig is enabled, it is
        // true. The flag is process-wide, so it also steers requests from other Retrofit instances
        // that use this factory.
        NetworkHelper.getCallFactory().setNvEnabled(!paused.get() && NetworkConfig.isEnabled());
        return api;
    }

    @Override
    public Observable<BizApiResponse<User>> loginWithAccount(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().loginWithAccount(fields));
    }

    /**
     * Routed exactly like loginWithAccount; the two differ only in the proxy method they call.
     */
    @Override
    public Observable<BizApiResponse<User>> loginWithAccountV2(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().loginWithAccountV2(fields));
    }

    @Override
    public Observable<BizApiResponse<User>> loginWithRms(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().loginWithRms(fields));
    }

    @Override
    public Observable<BizApiResponse<User>> loginWithMobile(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().loginWithMobile(fields));
    }

    /**
     * Same field-map pattern as the other logins; the map goes to the proxy without being touched
     * here.
     */
    @Override
    public Observable<BizApiResponse<User>> loginWithWX(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().loginWithWX(fields));
    }

    @Override
    public Observable<BizApiResponse<User>> bindWithAccount(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().bindWithAccount(fields));
    }

    @Override
    public Observable<BizApiResponse<User>> bindWithMobile(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().bindWithMobile(fields));
    }

    /**
     * Binding and unbinding share the WXBindResult payload type.
     */
    @Override
    public Observable<BizApiResponse<WXBindResult>> bindWX(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().bindWX(fields));
    }

    @Override
    public Observable<BizApiResponse<WXBindResult>> unbindWX(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().unbindWX(fields));
    }

    @Override
    public Observable<BizApiResponse<ScanLoginResult>> qrCodeScan(String qrCodeId, String userToken,
                                               String timestamp, String sign) {
        // Takes its arguments one by one rather than as a field map; the timestamp and sign are
        // supplied by the caller.
        return ObservableUtil.asyncAppendParams(prepareApi().qrCodeScan(qrCodeId, userToken, timestamp, sign));
    }

    @Override
    public Observable<BizApiResponse<ScanLoginResult>> appScanConfirmLogin(String qrCodeId, int state,
                                                        String userToken, String timestamp,
                                                        String sign) {
        // Same arguments as qrCodeScan plus an int state, forwarded to the proxy in this order.
        return ObservableUtil.asyncAppendParams(prepareApi().appScanConfirmLogin(qrCodeId, state, userToken, timestamp, sign));
    }

    @Override
    public Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSms(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().sendMobileLoginSms(fields));
    }

    @Override
    public Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSmsV2(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().sendMobileLoginSmsV2(fields));
    }

    /**
     * Unlike the other calls, this yields a raw ResponseBody instead of a BizApiResponse, so the
     * caller must read the body itself.
     */
    @Override
    public Observable<ResponseBody> captcha(String key, int carrier) {
        return ObservableUtil.asyncAppendParams(prepareApi().captcha(key, carrier));
    }

    /**
     * Returns PhoneInfo, the same payload type as getMaskMobileV2.
     */
    @Override
    public Observable<BizApiResponse<PhoneInfo>> getMaskMobile(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().getMaskMobile(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneInfo>> getMaskMobileV2(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().getMaskMobileV2(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> sendSmsForPassword(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().sendSmsForPassword(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> sendSmsForPasswordV2(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().sendSmsForPasswordV2(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> verifySmsPassword(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().verifySmsPassword(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> resetPassword(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().resetPassword(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> findPasswordByMobile(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().findPasswordByMobile(fields));
    }

    /**
     * One of two calls here with no arguments, along with getCurrentAccountInfo.
     */
    @Override
    public Observable<BizApiResponse<LogoutResult>> logout() {
        return ObservableUtil.asyncAppendParams(prepareApi().logout());
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> sendSmsCode(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().sendSmsCode(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> sendSmsCodeV2(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().sendSmsCodeV2(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> verifySmsCode(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().verifySmsCode(fields));
    }

    /**
     * Returns SmsCodeVerifyResult, whereas verifySmsCode returns PhoneResult.
     */
    @Override
    public Observable<BizApiResponse<SmsCodeVerifyResult>> ngVerifySmsCode(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().ngVerifySmsCode(fields));
    }

    @Override
    public Observable<BizApiResponse<AccInfo>> getListByMobile(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().getListByMobile(fields));
    }

    /**
     * IntResult is the payload for changeAccount, changePassword, modifySensetive and modifySub.
     */
    @Override
    public Observable<BizApiResponse<IntResult>> changeAccount(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().changeAccount(fields));
    }

    @Override
    public Observable<BizApiResponse<IntResult>> changePassword(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().changePassword(fields));
    }

    @Override
    public Observable<BizApiResponse<User>> signUp(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().signUp(fields));
    }

    @Override
    public Observable<BizApiResponse<User>> signUpV2(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().signUpV2(fields));
    }

    @Override
    public Observable<BizApiResponse<BizInfoResult>> getCurrentAccountInfo() {
        return ObservableUtil.asyncAppendParams(prepareApi().getCurrentAccountInfo());
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> sendLoggedInAccountSmsCode(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().sendLoggedInAccountSmsCode(fields));
    }

    @Override
    public Observable<BizApiResponse<PhoneResult>> verifyLoggedInAccountSmsCode(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().verifyLoggedInAccountSmsCode(fields));
    }


    @Override
    public Observable<BizApiResponse<PhoneResult>> bindMobile(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().bindMobile(fields));
    }

    /**
     * Also goes through prepareApi, so while the client is paused the flag is off and token
     * refreshes go over OkHttp too.
     */
    @Override
    public Observable<BizApiResponse<RefreshToken>> refreshToken(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().refreshToken(fields));
    }

    @Override
    public Observable<BizApiResponse<User>> mobileSignUp(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().mobileSignUp(fields));
    }

    @Override
    public Observable<BizApiResponse<SendSmsResult>> mobileVoiceVerify(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().mobileVoiceVerify(fields));
    }

    @Override
    public Observable<BizApiResponse<User>> mobileLoginViaVoice(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().mobileLoginViaVoice(fields));
    }

    @Override
    public Observable<BizApiResponse<IntResult>> modifySensetive(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().modifySensetive(fields));
    }

    /**
     * Returns the whole SubAccountBean, while querySubAccInfo returns only its nested
     * BizAcctInfoTOBean.
     */
    @Override
    public Observable<BizApiResponse<SubAccountBean>> signUpSub(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().signUpSub(fields));
    }

    @Override
    public Observable<BizApiResponse<SubAccountBean.BizAcctInfoTOBean>> querySubAccInfo(String appId, String fields) {
        // Takes appId and a single fields string instead of a map.
        return ObservableUtil.asyncAppendParams(prepareApi().querySubAccInfo(appId, fields));
    }

    @Override
    public Observable<BizApiResponse<IntResult>> modifySub(Map<String, String> fields) {
        return ObservableUtil.asyncAppendParams(prepareApi().modifySub(fields));
    }
}
