/*
 * Drives the login screen by turning account, mobile and code-sending requests from a LoginView
 * into RxJava network calls and reporting each outcome back to the view. Every request runs on the
 * IO scheduler, is delivered on the main thread and is added to one CompositeSubscription that
 * unsubscribe clears. When a call fails, YodaVerifyHandler gets the error, the request map and a
 * callback that re-sends the same request with the map it hands back. The WeChat login variants
 * store a third-party token and open id and set a pending flag, so a later successful login also
 * binds WeChat with the new access token.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.text.TextUtils;

import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.libcore.modules.base.YodaVerifyHandler;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.modules.loginv2.model.SmsInfo;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.libcore.networkv2.ApiResponseHelper;
import com.meituan.epassport.libcore.networkv2.EPassportNewApiClient;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-screen state shared by all flows: the WeChat credentials and the pending-bind flag,
 * written by the login entry points and read by the success and error handlers.
 */
public class LoginPresenter implements LoginPageView {

    static {
        com.meituan.android.paladin.b.a("d4baf370389c85284f63751c25250b95");
    }

    /**
     * Set only by the WeChat entry points, and plain logins do not reset it. It is read by
     * bindWeChat and passed to onNeedChooseAccount.
     */
    private String openId;
    private String thirdToken;
    /**
     * Set true only by loginByAccountWithWx and loginByMobileWithWx, and set false by the plain
     * entry points, so a success handler binds WeChat only for the kind of login started last.
     * Example: loginByMobileWithWx followed by loginByMobile leaves openId set but this flag
     * false, so no bind request is sent.
     */
    private boolean wxBindPending;
    private LoginView view;
    /**
     * Every request here, including retries after verification and the bind request, is added to
     * this composite so unsubscribe can cancel them together.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Rejects a null view at once, because every handler calls back into it.
     */
    public LoginPresenter(LoginView view) {
        if (view == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        this.view = view;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onConfigChanged(boolean isLandScape) {
    }

    /**
     * Wraps the credentials and the remember flag into the account model and starts a plain
     * account login with no WeChat binding.
     */
    public void loginByAccount(String account, String pw, boolean isRememberPw, int type) {
        final AccountInfoNew accountInfo = new AccountInfoNew(account, pw, isRememberPw, type);
        doAccountLogin(accountInfo);
    }

    /**
     * Returns when the host activity is finishing, so no request or view callback starts on a
     * closing screen. The pending flag is cleared before the null check.
     */
    private void doAccountLogin(final AccountInfoNew accountInfo) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        wxBindPending = false;
        if (accountInfo == null) {
            return;
        }
        final Map<String, String> postMap = accountInfo.createPostMap();
        performAccountLogin(accountInfo, postMap);
    }

    /**
     * The response passes two filters in order: the weak-password check, then the token check. If
     * either returns false the item is dropped and handleAccountLoginSuccess does not run for it.
     * On error, the Observable returned by handleAccountLoginError replaces the failed one, so its
     * items still pass both filters and its errors reach handleLoginFailure.
     */
    private void performAccountLogin(final AccountInfoNew accountInfo, final Map<String, String> postMap) {
        view.showLoading();
        subscriptions.add(EPassportNewApiClient.getInstance()
                .accountLogin(postMap)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> handleAccountLoginError(postMap, accountInfo, throwable))
                .filter(list ->
                        checkAccountLogin(list)
                )
                .filter(response -> checkAccountLoginNeedBind(response))
                .subscribe(
                        response -> handleAccountLoginSuccess(accountInfo, response),
                        throwable -> handleLoginFailure(throwable)
                ));
    }

    /**
     * Hides loading before verification. The retry goes through performAccountLogin, which shows
     * loading again and adds a new subscription. It reuses the same accountInfo, so
     * remember-password handling still applies after the retry.
     */
    private <T> rx.Observable<EPassportApiResponse<T>> handleAccountLoginError(Map postMap, AccountInfoNew accountInfo, Throwable throwable) {
        view.hideLoading();
        // After verification the request is sent again with the returned parameters
        return YodaVerifyHandler.handleYodaVerify(view.getFragmentActivity(), throwable, postMap, o -> retryAccountLogin(accountInfo, o));
    }

    private void retryAccountLogin(AccountInfoNew accountInfo, Map<String, String> o) {
        performAccountLogin(accountInfo, o);
    }

    /**
     * The Boolean decides whether the response continues down the chain. The helper also gets
     * notifyLoginSuccess, so it can report a login success to the view by its own path.
     */
    Boolean checkAccountLogin(EPassportApiResponse<TokenBaseModel> response) {
        return ApiResponseHelper.handleWeakPassword(view, response, this::notifyLoginSuccess);
    }

    private void notifyLoginSuccess(TokenBaseModel tokenBaseModel) {
        view.onLoginSuccess(tokenBaseModel);
    }

    /**
     * Second filter, with the same contract and its own callback to the view.
     */
    Boolean checkAccountLoginNeedBind(EPassportApiResponse<TokenBaseModel> response) {
        return ApiResponseHelper.handleTokenResponse(view, response, this::notifySwitchLoginSuccess);
    }

    private void notifySwitchLoginSuccess(TokenBaseModel tokenBaseModel) {
        view.onLoginSuccess(tokenBaseModel);
    }

    /**
     * Binds WeChat only when the response carries an access token and a WeChat login is pending. A
     * bind-mobile demand is reported before the token is saved and onLoginSuccess fires, so the
     * view can receive both callbacks for one response.
     */
    void handleAccountLoginSuccess(AccountInfoNew accountInfo, EPassportApiResponse<TokenBaseModel> response) {
        view.hideLoading();
        if (response.getData() != null && response.getData().getAccessToken() != null) {
            final String accessToken = response.getData().getAccessToken().getAccessToken();
            if (wxBindPending) {
                bindWeChat(accessToken);
            }
            if (response.getData().getNeedChange() != null
                    && response.getData().getNeedChange().isNeedBindMobile()) {
                view.onNeedBindPhone(accountInfo, accessToken);
            }
        }
        // Saves the session data whether or not a token was present. The account model is stored
        // only when remember-password was chosen.
        UserSessionStore.saveToken(view.getFragmentActivity(), response.getData());
        if (accountInfo.isRememberPassword()) {
            AccountStore.saveAccountInfo(view.getFragmentActivity(), accountInfo);
        }
        view.onLoginSuccess(response.getData());
    }

    /**
     * Failure path for account login: hides loading and passes the throwable to the view
     * unchanged.
     */
    void handleLoginFailure(Throwable e) {
        view.hideLoading();
        view.onLoginFailed(e);
    }

    /**
     * Plain mobile login. Both mobile entry points pass the same fixed false as the last
     * MobileInfoNew argument.
     */
    public void loginByMobile(int countryRegionId, String mobile, String verificationCode, String recept) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        wxBindPending = false;
        final MobileInfoNew mobileInfo = new MobileInfoNew(countryRegionId, mobile, verificationCode, recept, false);
        Map<String, String> postMap = mobileInfo.createPostMap();
        performMobileLogin(postMap);
    }

    /**
     * Has the same shape as the account chain but only one filter, checkMobileSwitch. Failures go
     * to handleLoginError together with the request map, so a multi-account result can be rebuilt
     * into a MobileInfoNew.
     */
    private void performMobileLogin(Map<String, String> postMap) {
        view.showLoading();
        subscriptions.add(EPassportNewApiClient.getInstance()
                .mobileLogin(postMap)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> handleMobileLoginError(postMap, throwable))
                .filter(response -> checkMobileSwitch(response))
                .subscribe(response -> handleMobileLoginSuccess(response),
                        throwable -> handleLoginError(postMap, throwable)
                ));
    }

    <T> rx.Observable<EPassportApiResponse<T>> handleMobileLoginError(Map postMap, Throwable throwable) {
        // The retry re-enters performMobileLogin with the map from verification, so errors from
        // the retried request reach handleLoginError with that newer map.
        view.hideLoading();
        return YodaVerifyHandler.handleYodaVerify(view.getFragmentActivity(), throwable, postMap, o -> performMobileLogin(o));
    }

    private void notifyMobileLoginSuccess(TokenBaseModel tokenBaseModel) {
        view.onLoginSuccess(tokenBaseModel);
    }

    /**
     * Returning false drops the response before handleMobileLoginSuccess runs. The helper may
     * instead report success through notifyMobileLoginSuccess.
     */
    private Boolean checkMobileSwitch(EPassportApiResponse<MobileSwitchResponse> response) {
        return ApiResponseHelper.handleMobileSwitchResponse(view, response, this::notifyMobileLoginSuccess);
    }

    /**
     * Unlike the account path, there is no bind-mobile check and no credential saving, only the
     * WeChat bind, the token save and the success callback.
     */
    void handleMobileLoginSuccess(EPassportApiResponse<MobileSwitchResponse> response) {
        view.hideLoading();
        if (response.getData() != null && response.getData().getAccessToken() != null) {
            final String accessToken = response.getData().getAccessToken().getAccessToken();
            if (wxBindPending) {
                bindWeChat(accessToken);
            }
        }
        UserSessionStore.saveToken(view.getFragmentActivity(), response.getData());
        view.onLoginSuccess(response.getData());
    }

    /**
     * For code 1046 the request map is turned back into a MobileInfoNew and passed on with the
     * WeChat flag and credentials, so an account the user chooses later can finish the same WeChat
     * flow.
     */
    void handleLoginError(Map params, Throwable e) {
        view.hideLoading();
        if (e instanceof ServerException) {
            final ServerException serverException = (ServerException) e;
            // 1046: the mobile number belongs to several accounts; 1004: the account does not exist
            if (serverException.code == 1046 && serverException.getExceptionData() instanceof MobileSwitchResponse) {
                view.onNeedChooseAccount(new MobileInfoNew(params), (MobileSwitchResponse) serverException.getExceptionData(), wxBindPending, thirdToken, openId);
            } else if (serverException.code == 1004){
                view.accountNotExisted(serverException.getMessage());
            }
        }

        // Runs for every error, after any special-case callback above, so codes 1046 and 1004 each
        // produce two view callbacks.
        view.onLoginFailed(e);
    }
    
    /**
     * WeChat variant of account login: it sends the same request, but a successful response also
     * triggers bindWeChat.
     */
    public void loginByAccountWithWx(String account, String pw, boolean isRememberPw, int type, String thirdToken, String openId) {
        final AccountInfoNew accountInfo = new AccountInfoNew(account, pw, isRememberPw, type);
        performAccountLoginWithWx(accountInfo, thirdToken, openId);
    }

    /**
     * The token, open id and flag are stored in fields before the request is built, because the
     * success handler reads them from there when the response arrives.
     */
    private void performAccountLoginWithWx(AccountInfoNew accountInfo, String thirdToken, String openId) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        this.thirdToken = thirdToken;
        this.openId = openId;
        wxBindPending = true;
        if (accountInfo == null) {
            return;
        }
        final Map<String, String> postMap = accountInfo.createPostMap();
        performAccountLogin(accountInfo, postMap);
    }

    /**
     * Mobile counterpart of the WeChat login. The stored values are also passed to
     * onNeedChooseAccount when the number maps to several accounts.
     */
    public void loginByMobileWithWx(int countryRegionId, String mobile, String verificationCode, String recept, String thirdToken, String openId) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        this.thirdToken = thirdToken;
        this.openId = openId;
        wxBindPending = true;
        final MobileInfoNew mobileInfo = new MobileInfoNew(countryRegionId, mobile, verificationCode, recept, false);
        Map<String, String> postMap = mobileInfo.createPostMap();
        performMobileLogin(postMap);
    }

    /**
     * Sends the bind request only while the activity is alive and both stored WeChat values are
     * non-empty, and otherwise returns with no view callback. Example: after loginByAccountWithWx
     * with token "t" and open id "o", a success carrying access token "a" posts access_token=a,
     * third_token=t, openid=o.
     */
    private void bindWeChat(String token) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        if (TextUtils.isEmpty(thirdToken) || TextUtils.isEmpty(openId)) {
            return;
        }
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("third_platform", String.valueOf(1));
        requestMap.put("access_token", token);
        requestMap.put("third_token", thirdToken);
        requestMap.put("openid", openId);
        // Uses the older API client and the pass-through transformer instead of ApiResponseHelper.
        // The bind result reaches the view separately from the login callback that the success
        // handler fires afterwards.
        subscriptions.add(EPassportApiClient.getInstance()
                .bindWX(requestMap)
                .compose(ApiResponseTransformers.passThroughTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bizApiResponse -> {onWxBound(bizApiResponse);}, throwable -> {onWxBindError(throwable);}));
    }

    /**
     * The response body is not inspected; reaching onNext counts as a successful bind.
     */
    private void onWxBound(BizApiResponse bizApiResponse) {
        view.onWxBindSuccess();
    }

    private void onWxBindError(Throwable throwable) {
        view.onWxBindFail(throwable);
    }

    /**
     * Both code senders build the same SmsInfo map from region id and mobile and differ only in
     * the endpoint they call.
     */
    public void sendSmsCode(int regionId, String mobile) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        final SmsInfo smsInfo = SmsInfo.createInfo(regionId, mobile);
        final Map<String, String> postMap = smsInfo.createPostMap();
        performSendSmsCode(postMap);
    }


    public void sendVoiceCode(int regionId, String mobile) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        final SmsInfo smsInfo = SmsInfo.createInfo(regionId, mobile);
        final Map<String, String> postMap = smsInfo.createPostMap();
        performSendVoiceCode(postMap);
    }

    /**
     * Errors from sending a code also go through verification, and a retry re-enters this method
     * with the returned map.
     */
    private void performSendSmsCode(Map<String, String> postMap) {
        view.showLoading();
        subscriptions.add(EPassportNewApiClient.getInstance().sendLoginSmsCode(postMap)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> handleSendSmsError(postMap, throwable))
                .subscribe(response -> handleSendSmsSuccess(response), throwable -> handleSendSmsFailure(throwable)));
    }

    private <T> rx.Observable<EPassportApiResponse<T>> handleSendSmsError(Map map, Throwable throwable) {
        view.hideLoading();
        return YodaVerifyHandler.handleYodaVerify(view.getFragmentActivity(), throwable, map, o -> performSendSmsCode(o));
    }

    private void handleSendSmsSuccess(EPassportApiResponse response) {
        view.hideLoading();
        view.onSendSmsSuccess();
    }

    private void handleSendSmsFailure(Throwable e) {
        view.hideLoading();
        view.onSendSmsFailed(e);
    }

    private void performSendVoiceCode(Map<String, String> postMap) {
        view.showLoading();
        subscriptions.add(EPassportNewApiClient.getInstance().sendLoginVoiceCode(postMap)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> handleVoiceCodeError(postMap, throwable))
                .subscribe(response -> handleVoiceCodeSuccess(response), throwable -> handleVoiceCodeFailure(throwable)));
    }

    private <T> rx.Observable<EPassportApiResponse<T>> handleVoiceCodeError(Map map, Throwable throwable) {
        view.hideLoading();
        return YodaVerifyHandler.handleYodaVerify(view.getFragmentActivity(), throwable, map, o -> performSendVoiceCode(o));
    }

    /**
     * Voice codes reuse the SMS view callbacks, so the view cannot tell the two kinds apart by
     * callback.
     */
    private void handleVoiceCodeSuccess(EPassportApiResponse response) {
        view.hideLoading();
        view.onSendSmsSuccess();
    }

    private void handleVoiceCodeFailure(Throwable e) {
        view.hideLoading();
        view.onSendSmsFailed(e);
    }

    /**
     * clear unsubscribes every request in the composite, including retries and WeChat binds, and
     * leaves it usable, so the presenter can start new requests afterwards.
     */
    @Override
    public void unsubscribe() {
        subscriptions.clear();
    }
}
