/*
 * Drives account, SMS-mobile and Weixin login for a LoginView, plus the account and mobile bind
 * calls that send a ticket taken from a failed Weixin login. Each request method shows loading and
 * builds an Rx chain that runs the API call on the io scheduler and delivers on the main thread.
 * It passes errors through onErrorResumeNext and adds the subscription to one
 * CompositeSubscription. Weixin login is event driven: a local broadcast receiver delivers the
 * access token, and a token login goes out only once wxTokenReceived and bindRequested are both
 * set. releaseResources must be called to unsubscribe every pending request and unregister the
 * receiver.
 */
package com.meituan.epassport.libcore.modules.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.libcore.modules.base.ErrorTransformer;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.libcore.utils.UrlFetcher;
import com.meituan.epassport.libcore.utils.WeixinConfig;
import com.meituan.epassport.libcore.wxapi.LoginCallback;
import com.meituan.epassport.libcore.wxapi.WXAccessToken;
import com.meituan.epassport.libcore.wxapi.WXLoginReceiver;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@Deprecated
public class LoginPresenterImpl implements LegacyLoginView {

    /**
     * Selects the Weixin path. With 2 the scan URI always opens. With 1 and 3, auth is requested
     * from the app when it is installed. Without the app, 1 shows a toast while 2 and 3 open the
     * scan URI. Other values act like 1.
     */
    private int loginType;
    private LoginView view;

    private IWXAPI wxApi;
    /**
     * Holds every request subscription; releaseResources clears it, which unsubscribes them all.
     */
    private CompositeSubscription disposables = new CompositeSubscription();
    /**
     * Set from the last token the receiver delivered, and reused by requestWxBind when the bind is
     * requested after the token arrived.
     */
    private String wxAccessToken;
    private String wxOpenId;
    /**
     * Captured from a ServerException with code 1201 in handleWxLoginError. Both bind methods send
     * it, as an empty string while it is unset.
     */
    private String ticket;
    /**
     * Wraps the same LoginCallback and is passed to UrlFetcher, so the user-info reply reaches
     * onUserInfo or onUserInfoError.
     */
    private WXLoginReceiver.LoginResultHandler wxLoginCallback;
    private WXLoginReceiver wxReceiver;
    /**
     * Together with wxTokenReceived, this gates loginWithWxToken; resetLoginFlags clears both.
     */
    private boolean bindRequested = false;
    private boolean wxTokenReceived = false;
    /**
     * Target of the scan intent. When it is null, openWxScanOrPrompt builds a default once and
     * keeps it.
     */
    private Uri scanUri;

    static {
        PaladinResources.register("c59cd053f170ad0c48e8194a5dc4751a");
    }

    /**
     * The view is checked first because the later steps read its activity, including creating the
     * Weixin API and registering the receiver. A null scanUri leaves the field null, so the
     * default is built on first use.
     */
    public LoginPresenterImpl(LoginView view, int loginType, Uri scanUri) {
        if (view == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        this.view = view;
        // The app key comes from WeixinConfig through the application context; the final false is
        // the SDK's signature-check flag.
        wxApi = WXAPIFactory.createWXAPI(this.view.getFragmentActivity(), WeixinConfig.getWeixinKey(this.view.getFragmentActivity().getApplicationContext()), false);
        registerWxReceiver();
        this.loginType = loginType;
        if (scanUri != null) {
            this.scanUri = scanUri;
        }
    }

    /**
     * Registers at most once, since a non-null wxReceiver skips the block. Nothing happens if the
     * activity is already finishing.
     */
    private void registerWxReceiver() {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        if (null == wxReceiver && view != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("weixinlogin");
            wxReceiver = new WXLoginReceiver();

            // One callback instance serves both the broadcast receiver and the UrlFetcher handler,
            // so token and user-info events share these handlers.
            LoginCallback loginCallback = new LoginCallback() {
                @Override
                public void onLoginStart() {
                    // do nothing
                }

                @Override
                public void onAccessTokenRequest() {
                    if (null != view) {
                        view.showLoading();
                    }
                }

                // A null token only hides loading. Otherwise the token and open id are stored and
                // wxTokenReceived is set before loginWithWxToken runs, because that method returns
                // unless both flags are true. The user-info fetch starts whether or not the login
                // went out.
                @Override
                public void onAccessToken(WXAccessToken token) {
                    if (null != view) {
                        view.hideLoading();
                    }
                    if (null == token) {
                        return;
                    }
                    wxAccessToken = token.getAccess_token();
                    wxOpenId = token.getOpenid();
                    wxTokenReceived = true;
                    loginWithWxToken(1, token.getAccess_token(), token.getOpenid());
                    if (null != wxLoginCallback) {
                        UrlFetcher.fetch(
                                wxLoginCallback,
                                String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", wxAccessToken, wxOpenId),
                                4);
                    }
                }

                // A token failure hides loading and tells the view; neither gate flag changes.
                @Override
                public void onAccessTokenError(String message) {
                    if (null != view) {
                        view.hideLoading();
                        view.onWXGetTokenFailed();
                    }
                }

                @Override
                public void onLoginCancel() {
                    // do nothing
                }

                @Override
                public void onUserInfoError(String message) {
                    if (null != view) {
                        view.onWXUserInfoFail();
                    }
                }

                @Override
                public void onUserInfo(WXUserInfo info) {
                    if (null != view) {
                        view.onWXUserInfoSuccess(info);
                    }
                }
            };
            wxReceiver.setCallback(loginCallback);
            wxLoginCallback = new WXLoginReceiver.LoginResultHandler(loginCallback);

            // If registration throws, the field is reset so unregisterWxReceiver does not try to
            // unregister a receiver that was never added.
            try {
                LocalBroadcastManager.getInstance(view.getFragmentActivity()).registerReceiver(wxReceiver, filter);
            } catch (Exception e) {
                wxReceiver = null;
            }
        }
    }

    /**
     * The field is cleared in every case, so a second call does nothing.
     */
    private void unregisterWxReceiver() {
        if (null != wxReceiver && view != null && view.getFragmentActivity() != null) {
            LocalBroadcastManager.getInstance(view.getFragmentActivity()).unregisterReceiver(wxReceiver);
        }
        wxReceiver = null;
    }

    /**
     * Skipped once the activity is finishing. The AccountLoginInfo is passed along with its post
     * map so the success path can store it and stamp its login onto the user.
     */
    public void loginWithAccount(String loginKey, String password, String captchaKey, int autoLogin) {

        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        AccountLoginInfo accountLoginInfo = AccountLoginInfo.createAccount(loginKey, password, captchaKey, autoLogin, false);

        doAccountLogin(accountLoginInfo, accountLoginInfo.createPostMap());
    }

    /**
     * Posts country code, mobile and SMS code through doMobileLogin; skipped when the activity is
     * finishing.
     */
    public void loginWithMobile2(int countryCode, String mobile, String smsCode) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        MobileLoginInfo mobileLoginInfo = MobileLoginInfo.createMobile(countryCode, mobile, smsCode, false);

        doMobileLogin(mobileLoginInfo.createPostMap());
    }

    /**
     * The chain subscribes on io and observes on the main thread, so the resume function and both
     * subscribers run on the main thread and may touch the view.
     */
    void doMobileLogin(final Map<String, String> params) {
        view.showLoading();
        disposables.add(
                EPassportApiClient.getInstance().loginWithMobile(params)
                        .compose(ApiResponseTransformers.<User>passThroughTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(MapErrorFunc.create(LoginPresenterImpl.this, params))
                        .subscribe(ResponseAction.create(this),
                                ThrowableAction.create(this)
                        )
        );
    }

    /**
     * Hides loading before handing the error, request parameters and a follow-up action to
     * ErrorTransformer; the Observable it returns replaces the failed stream.
     */
    final rx.Observable onMobileLoginError(Map params, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.transformError(view.getFragmentActivity(),
                throwable,
                params,
                MapReceiverAction.create(this)
        );
    }

    /**
     * The session is saved before the view hears of the success.
     */
    final void onMobileLoginSuccess(BizApiResponse<User> response) {
        view.hideLoading();
        UserSessionStore.saveUser(view.getFragmentActivity(), response.getData());
        view.onLoginSuccess(response.getData());
    }

    /**
     * Reports a mobile-login error without saving anything.
     */
    void notifyMobileLoginFailed(Throwable throwable) {
        view.hideLoading();
        view.onLoginFailed(throwable);
    }

    /**
     * Only sends the login SMS request for this mobile through sendMobileLoginSms; no login
     * happens here.
     */
    public void loginWithRetrieveMobile(int countryCode, String mobile) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }

        RetrieveInfo retrieveCb = RetrieveInfo.createMobile(countryCode, mobile, false);

        sendMobileLoginSms(retrieveCb.createPostMap());
    }

    /**
     * With the app installed, loginType decides between auth and scan; without it, the user is
     * sent to the scan URI or shown an install toast.
     */
    public void loginWithWx() {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        if (wxApi.isWXAppInstalled()) {
            launchWxLogin();
        } else if (view != null) {
            openWxScanOrPrompt();
        }
    }

    private void launchWxLogin() {
        switch (loginType) {
            case 1:
            case 3:
                requestWxAuth();
                break;
            case 2:
                openWxScanOrPrompt();
                break;
            default:
                requestWxAuth();
        }
    }

    /**
     * Nothing is returned or awaited here; the outcome arrives asynchronously through the
     * LoginCallback handlers.
     */
    private void requestWxAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "epassport";
        wxApi.sendReq(req);
    }

    private void openWxScanOrPrompt() {
        switch (loginType) {
            case 1:
                ToastUtils.showToast(view.getFragmentActivity(), "请先安装微信");
                break;
            case 2:
            case 3:
                // Built lazily and cached in the field, so later calls reuse the same URI.
                if (scanUri == null) {
                    scanUri = new Uri.Builder().scheme("epassport")
                            .authority("epassport.example")
                            .path("/wx_scan")
                            .build();
                }
                // A VIEW intent in the default category, so an activity registered for the URI's
                // scheme can open it.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(scanUri);
                view.getFragmentActivity().startActivity(intent);
                break;
            default:
                ToastUtils.showToast(view.getFragmentActivity(), "请先安装微信");
        }
    }

    /**
     * Returns early on an empty token, while either flag is unset, or when the activity is
     * finishing. Example: if requestWxBind comes before any token, it returns here because
     * wxTokenReceived is false. When the token arrives, onAccessToken sets the flag and calls
     * again, and the request goes out. Until resetLoginFlags runs, every later token or
     * requestWxBind call logs in again.
     */
    private void loginWithWxToken(int thirdPlatform, String accessToken, String openId) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        if (!bindRequested || !wxTokenReceived) {
            return;
        }

        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }

        //提交数据
        Map<String, String> params = new HashMap<>();
        // The platform number is sent as text; both callers pass 1.
        params.put("third_platform", String.valueOf(thirdPlatform));
        params.put("access_token", accessToken);
        params.put("openid", openId);
        doWxLogin(params);
    }

    /**
     * Same chain shape as doMobileLogin; its error subscriber is where a bind ticket can be
     * captured.
     */
    void doWxLogin(final Map<String, String> params) {
        view.showLoading();
        disposables.add(
                EPassportApiClient.getInstance().loginWithWX(params)
                        .compose(ApiResponseTransformers.<User>passThroughTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(WxLoginErrorFunc.create(LoginPresenterImpl.this, params))
                        .subscribe(WxLoginSuccessAction.create(LoginPresenterImpl.this),
                                WxLoginErrorAction.create(LoginPresenterImpl.this)
                        )
        );
    }

    /**
     * Hides loading, then lets ErrorTransformer decide how the failed Weixin login resumes, given
     * the token parameters.
     */
    final rx.Observable onWxLoginError(Map params, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.transformError(view.getFragmentActivity(),
                throwable,
                params,
                MapHandlerAction.create(this)
        );
    }

    final void onWxLoginSuccess(BizApiResponse<User> response) {
        view.hideLoading();
        UserSessionStore.saveUser(view.getFragmentActivity(), response.getData());
        view.onLoginSuccess(response.getData());
    }

    /**
     * Hides loading. For a ServerException with code 1201, it stores the exception's ticket for
     * the bind calls and gives it to the view. Every error, 1201 included, still ends with
     * onWXLoginFail and the Weixin icon hidden.
     */
    void handleWxLoginError(Throwable throwable) {
        view.hideLoading();
        if (throwable instanceof ServerException) {
            ServerException serverException = ((ServerException) throwable);
            if (serverException.code == 1201) {
                ticket = serverException.getTicket();
                view.onWXGetTokenSuccess(ticket);
            }
        }

        if (null != view) {
            view.onWXLoginFail(throwable);
            view.onWXIconVisible(false);
        }
    }

    /**
     * Visibility changes are ignored by this presenter.
     */
    @Override
    public void onWxVisibilityChanged(boolean visible) { }

    /**
     * Adds third_platform and the stored ticket to the account post map. With no ticket yet, the
     * key is still sent with an empty string.
     */
    public void bindAccountWithThirdParty(int thirdPlatform, String login, String password) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }

        AccountLoginInfo accountLoginCb = AccountLoginInfo.createAccount(null, login, password, 0, false);
        Map<String, String> params = accountLoginCb.createPostMap();
        params.put("third_platform", String.valueOf(thirdPlatform));
        params.put("ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        doBindAccount(params);
    }

    /**
     * Two resume steps run in order. The first feeds errors to transformError, and anything it
     * re-emits goes to handleLoginError. Responses then pass the weak-password filter before the
     * sensitive-user filter. A response either filter rejects reaches no subscriber, so
     * onBindAccountSuccess is not called for it.
     */
    void doBindAccount(final Map<String, String> params) {
        view.showLoading();
        disposables.add(
                EPassportApiClient.getInstance().bindWithAccount(params)
                        .compose(ApiResponseTransformers.<User>passThroughTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(BindAccountErrorFunc.create(LoginPresenterImpl.this, params))
                        .onErrorResumeNext(BindAccountRetryFunc.create(LoginPresenterImpl.this, params))
                        .filter(BindAccountCheckFunc.create(this))
                        .filter(BindAccountCheckAltFunc.create(this))
                        .subscribe(BindAccountSuccessAction.create(this),
                                BindAccountErrorAction.create(this)
                        )
        );
    }

    /**
     * Hides loading, then hands the error and parameters to ErrorTransformer.transformError with a
     * follow-up action for this bind.
     */
    final rx.Observable onBindAccountError(Map params, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.transformError(view.getFragmentActivity(),
                throwable,
                params,
                MapCallbackAction.create(this)
        );
    }

    /**
     * Uses handleLoginError rather than transformError, with an action built from the original
     * parameters.
     */
    final rx.Observable onBindAccountRetryError(Map params, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.handleLoginError(view.getFragmentActivity(),
                throwable,
                params,
                MapParamAction.create(LoginPresenterImpl.this, params)
        );
    }

    /**
     * Mutates the original map, where entries in newParams overwrite equal keys. Example: an
     * existing ticket of "" and a new ticket "t1" send "t1". The whole bind chain is then rebuilt
     * with the merged map.
     */
    void mergeAndBindAccount(Map existingParams, Map newParams) {
        existingParams.putAll(newParams);
        doBindAccount(existingParams);
    }

    /**
     * Returns the weak-password handler's verdict to the filter; false stops this response from
     * reaching the success action.
     */
    final Boolean checkBindAccountResponse(BizApiResponse<User> response) {
        return ApiResponseTransformers.handleWeakPassword(view,
                response,
                UserInfoAction.create(this)
        );
    }

    /**
     * Reports success without hiding loading or saving the session, unlike onBindAccountSuccess.
     */
    void notifyBindAccountSuccess(User user) {
        view.onLoginSuccess(user);
    }

    /**
     * Second filter's verdict; it runs only on responses the weak-password check let through.
     */
    Boolean checkBindAccountResponseAlt(BizApiResponse<User> response) {
        return ApiResponseTransformers.handleSensitiveUser(view,
                response,
                UserDataAction.create(this)
        );
    }

    void notifyBindAccountSuccessAlt(User user) {
        view.onLoginSuccess(user);
    }

    /**
     * Reached only after both filters accept the response; saves the user before notifying.
     */
    void onBindAccountSuccess(BizApiResponse<User> response) {
        view.hideLoading();
        UserSessionStore.saveUser(view.getFragmentActivity(), response.getData());
        view.onLoginSuccess(response.getData());
    }

    void onBindAccountFailure(Throwable throwable) {
        view.hideLoading();
        view.onLoginFailed(throwable);
    }

    /**
     * Skipped when the activity is finishing. Applies the same ticket rule as
     * bindAccountWithThirdParty, but to the mobile post map.
     */
    public void bindMobileWithThirdParty(int thirdPlatform, int countryCode, String mobile, String smsCode) {
        if (LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return;
        }
        MobileLoginInfo mobileLoginCb = MobileLoginInfo.createMobile(countryCode, mobile, smsCode, false);
        Map<String, String> params = mobileLoginCb.createPostMap();
        params.put("third_platform", String.valueOf(thirdPlatform));
        params.put("ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        doBindMobile(params);
    }

    /**
     * Sets bindRequested and retries with the stored token. If no token has arrived,
     * loginWithWxToken returns at once and onAccessToken triggers the login later.
     */
    public void requestWxBind() {
        bindRequested = true;
        loginWithWxToken(1, wxAccessToken, wxOpenId);
    }

    /**
     * Has a single resume step and no filters, unlike the account bind.
     */
    void doBindMobile(final Map<String, String> params) {
        view.showLoading();
        disposables.add(
                EPassportApiClient.getInstance().bindWithMobile(params)
                        .compose(ApiResponseTransformers.<User>passThroughTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(BindMobileErrorFunc.create(LoginPresenterImpl.this, params))
                        .subscribe(BindMobileSuccessAction.create(LoginPresenterImpl.this),
                                BindMobileErrorAction.create(LoginPresenterImpl.this))
        );
    }

    /**
     * Hides loading, then lets ErrorTransformer build the resume Observable from the error and the
     * bind parameters.
     */
    rx.Observable onBindMobileError(Map params, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.transformError(view.getFragmentActivity(),
                throwable,
                params,
                MapDataAction.create(this)
        );
    }

    void onBindMobileSuccess(BizApiResponse<User> response) {
        view.hideLoading();
        UserSessionStore.saveUser(view.getFragmentActivity(), response.getData());
        view.onLoginSuccess(response.getData());
    }

    void onBindMobileFailure(Throwable throwable) {
        view.hideLoading();
        view.onLoginFailed(throwable);
    }

    /**
     * Unsubscribes all pending requests and unregisters the receiver. clear leaves the composite
     * usable for new requests.
     */
    @Override
    public void releaseResources() {
        disposables.clear();
        unregisterWxReceiver();
    }

    /**
     * Uses the untyped passthrough transformer, since the SMS reply carries no user.
     */
    void sendMobileLoginSms(final Map<String, String> params) {
        view.showLoading();
        disposables.add(
                EPassportApiClient.getInstance().sendMobileLoginSmsV2(params)
                        .compose(ApiResponseTransformers.passThroughTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(SmsLoginErrorFunc.create(LoginPresenterImpl.this, params))
                        .subscribe(LoginResponseAction.create(this),
                                LoginErrorAction.create(this)
                        )
        );
    }

    rx.Observable onSmsLoginError(Map params, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.transformError(view.getFragmentActivity(),
                throwable,
                params,
                MapResultAction.create(this)
        );
    }

    /**
     * The response body is ignored; only the success is reported.
     */
    void onSmsSendSuccess(BizApiResponse<Object> response) {
        view.hideLoading();
        view.onSendSmsSuccess();
    }

    void onSmsSendFailure(Throwable throwable) {
        view.hideLoading();
        view.onSendSmsFailed(throwable);
    }

    /**
     * Two resume steps and two filters run before the subscribers. loginCb is passed into the
     * resume and success steps so the account can be stored on success.
     */
    void doAccountLogin(final AccountLoginInfo loginCb, final Map<String, String> params) {
        view.showLoading();
        disposables.add(
                EPassportApiClient.getInstance().loginWithAccountV2(params)
                        .compose(ApiResponseTransformers.<User>passThroughTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(LoginErrorFallback.create(LoginPresenterImpl.this, params, loginCb))
                        .onErrorResumeNext(LoginErrorFunc.create(LoginPresenterImpl.this, params, loginCb))
                        .filter(ResponseDataFunc.create(this))
                        .filter(ResponseResultFunc.create(this))
                        .subscribe(LoginInfoResponseAction.create(this, loginCb),
                                ErrorAction.create(this)
                        )
        );
    }

    /**
     * Hides loading, then passes the error and parameters to transformError with an action that
     * knows the AccountLoginInfo.
     */
    rx.Observable onAccountLoginError(Map params, AccountLoginInfo loginCb, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.transformError(view.getFragmentActivity(),
                throwable,
                params,
                InfoMapAction.create(this, loginCb)
        );
    }

    /**
     * Restarts the whole login chain with the same parameters.
     */
    void retryAccountLogin(AccountLoginInfo loginCallback, Map params) {
        doAccountLogin(loginCallback, params);
    }

    /**
     * Handles errors the first resume step re-emits, through handleLoginError, with an action
     * holding both the parameters and loginCb.
     */
    rx.Observable onAccountLoginRetryError(Map params, AccountLoginInfo loginCallback, Throwable throwable) {
        view.hideLoading();
        return ErrorTransformer.handleLoginError(view.getFragmentActivity(),
                throwable,
                params,
                MapInfoResponseAction.create(this, params, loginCallback)
        );
    }

    /**
     * As in mergeAndBindAccount, newParams overwrite matching keys in the original map before the
     * login chain is rebuilt.
     */
    void mergeAndRetryAccountLogin(Map existingParams, AccountLoginInfo loginCb, Map newParams) {
        existingParams.putAll(newParams);

        doAccountLogin(loginCb, existingParams);
    }

    /**
     * Weak-password verdict for the account-login filter; false drops the response.
     */
    Boolean checkAccountLoginResponse(BizApiResponse<User> response) {
        return ApiResponseTransformers.handleWeakPassword(view,
                response,
                UserRefreshAction.create(this)
        );
    }

    void notifyAccountLoginSuccess(User user) {
        view.onLoginSuccess(user);
    }

    /**
     * Sensitive-user verdict for the account-login filter; false drops the response.
     */
    Boolean checkAccountLoginResponseAlt(BizApiResponse<User> response) {
        return ApiResponseTransformers.handleSensitiveUser(view,
                response,
                UserLoginAction.create(this)
        );
    }

    void notifyAccountLoginSuccessAlt(User user) {
        view.onLoginSuccess(user);
    }

    /**
     * Copies the login name from loginCb onto the returned user when data is present. It then
     * saves the session and the login info before notifying. With null data, the stamp is skipped
     * and null is passed on.
     */
    void onAccountLoginSuccess(AccountLoginInfo loginCb, BizApiResponse<User> response) {
        view.hideLoading();
        if (response.getData() != null){
            response.getData().setLogin(loginCb.getLogin());
        }
        UserSessionStore.saveUser(view.getFragmentActivity(), response.getData());
        AccountStore.saveLoginInfo(view.getFragmentActivity(), loginCb);
        view.onLoginSuccess(response.getData());
    }

    void onAccountLoginFailure(Throwable throwable) {
        view.hideLoading();
        view.onLoginFailed(throwable);
    }

    /**
     * Clears both Weixin gate flags, so a new token and a new requestWxBind are both needed before
     * the next token login.
     */
    @Override
    public void resetLoginFlags() {
        wxTokenReceived = false;
        bindRequested = false;
    }


}
