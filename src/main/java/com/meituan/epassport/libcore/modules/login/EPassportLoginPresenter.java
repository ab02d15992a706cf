/*
 * Drives a login screen: account, RMS-token and mobile SMS logins, SMS code sending, WeChat login,
 * and binding a WeChat identity to an account or a mobile number. Each request goes through
 * ApiHelper on the io scheduler and comes back on the main thread. A failed request can be retried
 * through the Yoda verification step, and account requests also through an SMS verification step;
 * on success the user is saved through StoreDelegate and the view is told. The WeChat path is
 * asynchronous: requestThirdPlatformToken sends an auth request to the WeChat app, and the local
 * broadcast receiver registered in the constructor later delivers the token. wxPlatformLogin
 * starts the login only once a token has arrived and the screen is resumed. A WeChat login that
 * fails with server code 1201 leaves a ticket, which the bind methods without a ticket argument
 * send, and onDestroy cancels pending requests and unregisters the receiver.
 */
package com.meituan.epassport.libcore.modules.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.libcore.utils.EPManifestUtil;
import com.meituan.epassport.libcore.utils.UrlFetcher;
import com.meituan.epassport.libcore.wxapi.IWXRegisterReceiver;
import com.meituan.epassport.libcore.wxapi.LoginCallback;
import com.meituan.epassport.libcore.wxapi.WXAccessToken;
import com.meituan.epassport.libcore.wxapi.WXLoginReceiver;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * One instance serves one view for its whole life: the view is fixed in the constructor and never
 * replaced, and the WeChat receiver is registered at construction.
 */
public class EPassportLoginPresenter implements IEPassportLoginPresenter {

    /**
     * Holds every request subscription so onDestroy can cancel them with one clear(). Retries
     * started from verification callbacks add their new subscriptions here too.
     */
    private CompositeSubscription mCompositeSubscription;
    private IEPassportLoginView mLoginView;
    /**
     * WeChat OpenSDK handle created in the constructor from the app key in the manifest; used to
     * check whether the app is installed and to send the auth request.
     */
    private IWXAPI wxApi;
    /**
     * Built on the same LoginCallback as the receiver; UrlFetcher reports the userinfo request
     * through it, so its result reaches requestInfoSuccess or requestInfoFail.
     */
    private WXLoginReceiver.LoginResultHandler wxHandler;
    /**
     * Token and openid from the last WeChat token response, kept so that onResume can start the
     * login when the token arrived while the screen was not resumed.
     */
    private String accessToken;
    private String openId;
    /**
     * Set only when wxLogin fails with server code 1201. The bind overloads without a ticket
     * argument send it, or an empty string while it is still null.
     */
    private String ticket;
    // 只有页面处于 onResume 且已收到微信 token 时才发起微信登录
    private boolean isOnResume;
    /**
     * Set by each new token and cleared by onPause, so a token is not reused for a login after the
     * screen pauses and resumes.
     */
    private boolean isOnReceive;

    /**
     * Non-null only while registered with LocalBroadcastManager; registerWXBroadcast checks it to
     * avoid a second registration, and unRegisterWXBroadcast nulls it.
     */
    private WXLoginReceiver receiver;

    /**
     * Chooses the branch in installWX and unInstallWX: 1, 2, 3 or any other value; see those
     * switches for the resulting behaviour.
     */
    private int bindType;
    /**
     * Page opened for scan binding; when it is null, unInstallWX builds a default URI and keeps it
     * in this field.
     */
    private Uri scanActivityUri;

    static {
        b.a("c59cd053f170ad0c48e8194a5dc4751a");
    }

    /**
     * Defaults to bindType 1 and no scan URI, so when WeChat is missing the user only sees a
     * toast.
     */
    public EPassportLoginPresenter(IEPassportLoginView view) {
        this(view, 1, null);
    }

    /**
     * Rejects a null view before anything reads it. It then creates the WeChat API with the
     * manifest app key and the signature check off, and registers the receiver, which stays live
     * until onDestroy. A null scanActivityUri leaves the field null.
     */
    public EPassportLoginPresenter(IEPassportLoginView view, int type, Uri scanActivityUri) {
        isOnResume = false;
        isOnReceive = false;
        mCompositeSubscription = new CompositeSubscription();
        if (view == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        this.mLoginView = view;
        wxApi = WXAPIFactory.createWXAPI(mLoginView.getFragmentActivity(),
                EPManifestUtil.getWeiXinAppKey(mLoginView.getFragmentActivity().getApplicationContext()), false);
        registerWXBroadcast();
        this.bindType = type;
        if (scanActivityUri != null) {
            this.scanActivityUri = scanActivityUri;
        }
    }

    /**
     * Changes the bind mode after construction. A null URI keeps the one already set instead of
     * clearing it.
     */
    public void setTypeAndUri(int type, Uri scanActivityUri) {
        this.bindType = type;
        if (scanActivityUri == null) {
            return;
        }
        this.scanActivityUri = scanActivityUri;
    }

    /***
     * 设置监听广播
     */
    private void registerWXBroadcast() {

        // Skipped while the activity is finishing, and also once a receiver exists, so repeated
        // calls never register a second receiver.
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }

        if (receiver != null || mLoginView == null) {
            return;
        }

        // Listens only for the local action "weixinlogin"; LocalBroadcastManager keeps these
        // broadcasts inside the app process.
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixinlogin");
        receiver = new WXLoginReceiver();
        // Step handlers for the WeChat login sequence; the LoginCallback below forwards each
        // receiver event to one of them.
        IWXRegisterReceiver iwxRegisterReceiver = new IWXRegisterReceiver() {
            // Reached from onLoginStart and does nothing, so starting the auth causes no view
            // change.
            @Override
            public void requestCodeSuccess() {

            }

            // Reached from onLoginCancel; a cancelled WeChat auth leaves the view unchanged.
            @Override
            public void requestCodeFail() {

            }

            @Override
            public void requestToken() {
                // Shows loading while the code is exchanged for a token; requestTokenSuccess and
                // requestTokenFail each hide it.
                if (mLoginView != null) {
                    mLoginView.showLoading();
                }
            }

            @Override
            public void requestTokenSuccess(WXAccessToken WXAccessToken) {
                if (mLoginView != null) {
                    mLoginView.hideLoading();
                }

                // A null token only hides loading: no token is stored, no login starts and
                // isOnReceive keeps its value.
                if (WXAccessToken == null) {
                    return;
                }

                // Stored before the login attempt so that onResume can retry with the same values
                // when the screen is not resumed yet.
                accessToken = WXAccessToken.getAccess_token();
                openId = WXAccessToken.getOpenid();
                isOnReceive = true;
                // Sends platform 1 as third_platform. The call returns at once unless the screen
                // is resumed, in which case the login starts in onResume instead.
                wxPlatformLogin(1, WXAccessToken.getAccess_token(), WXAccessToken.getOpenid());
                if (wxHandler != null) {
                    // The userinfo request runs alongside the login, and its answer comes back
                    // through wxHandler. Example: access_token abc and openid xyz give the query
                    // access_token=abc&openid=xyz.
                    UrlFetcher.fetch(
                            wxHandler,
                            String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId),
                            4);
                }
            }

            @Override
            public void requestTokenFail(String err) {
                // A token failure stores nothing and leaves isOnReceive unchanged; the view both
                // hides loading and shows the token failure.
                if (mLoginView != null) {
                    mLoginView.hideLoading();
                    mLoginView.onWXGetTokenFailed();
                }
            }

            @Override
            public void requestInfoSuccess(WXUserInfo wxUserInfo) {
                if (mLoginView != null) {
                    mLoginView.onWXUserInfoSuccess(wxUserInfo);
                }
            }

            @Override
            public void requestInfoFail(String err) {
                if (mLoginView != null) {
                    mLoginView.onWXUserInfoFail();
                }
            }

            @Override
            public void unregisterReceiver() {
                unRegisterWXBroadcast();
            }
        };
        // The same callback object serves both the broadcast receiver and the handler that the
        // userinfo request reports to.
        // The receiver and its handler report through LoginCallback: each step is handed on to
        // the matching step of iwxRegisterReceiver.
        LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onLoginStart() {
                iwxRegisterReceiver.requestCodeSuccess();
            }

            @Override
            public void onAccessTokenRequest() {
                iwxRegisterReceiver.requestToken();
            }

            @Override
            public void onAccessToken(WXAccessToken wxAccessToken) {
                iwxRegisterReceiver.requestTokenSuccess(wxAccessToken);
            }

            @Override
            public void onAccessTokenError(String errorMsg) {
                iwxRegisterReceiver.requestTokenFail(errorMsg);
            }

            @Override
            public void onUserInfo(WXUserInfo wxUserInfo) {
                iwxRegisterReceiver.requestInfoSuccess(wxUserInfo);
            }

            @Override
            public void onUserInfoError(String errorMsg) {
                iwxRegisterReceiver.requestInfoFail(errorMsg);
            }

            @Override
            public void onLoginCancel() {
                iwxRegisterReceiver.requestCodeFail();
            }
        };
        receiver.setCallback(loginCallback);
        // The handler is created even if the registration below fails, because it is built before
        // the try.
        wxHandler = new WXLoginReceiver.LoginResultHandler(loginCallback);
        try {
            LocalBroadcastManager.getInstance(mLoginView.getFragmentActivity()).registerReceiver(receiver, filter);
        } catch (Exception e) {
            // After a failed registration the field is nulled, so unRegisterWXBroadcast skips an
            // object that was never registered.
            receiver = null;
        }
    }

    /***
     * 解除广播
     */
    private void unRegisterWXBroadcast() {
        // Unregisters only when there is a receiver and an activity to reach LocalBroadcastManager
        // with. The field is nulled in every case, so a second call changes nothing.
        if (receiver != null && mLoginView != null && mLoginView.getFragmentActivity() != null) {
            LocalBroadcastManager.getInstance(mLoginView.getFragmentActivity()).unregisterReceiver(receiver);
        }
        receiver = null;
    }

    @Override
    public void accountLogin(String userName, String password, String mobile, int isOversea) {
        // Returns without any view callback while the activity is finishing, so no loading is
        // shown for a screen that is going away.
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // Builds the request body from the account fields. The same info object later supplies the
        // login name for the result and the history entry.
        final AccountLoginInfo accountLoginInfo = AccountLoginInfo.createAccount(userName, password, mobile, isOversea, false);
        accountLogin(accountLoginInfo, accountLoginInfo.createPostMap());
    }

    @Override
    public void accountLoginForRMS(String token, String mobile, String sms, int smsType) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // Token, mobile and SMS code go into an AccountLoginInfo and its post map, so the RMS
        // login shares the verification, filter and history steps of accountLogin.
        final AccountLoginInfo accountLoginInfo = AccountLoginInfo.createAccount("0", mobile, sms, token, smsType, false);
        accountLoginForRMS(accountLoginInfo, accountLoginInfo.createPostMap());
    }

    private void accountLoginForRMS(final AccountLoginInfo accountLoginInfo, final Map<String, String> params) {
        mLoginView.showLoading();
        // Errors are handled in order. The first onErrorResumeNext lets the Yoda step handle the
        // error and restart this method; any error its observable still emits reaches the SMS
        // step, which restarts with merged params. Each restart adds a new subscription.
        mCompositeSubscription.add(ApiHelper.getInstance().loginWithRms(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    // "易盾" 异常跳转易盾
                    return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> accountLoginForRMS(accountLoginInfo, extraParam));
                })
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    // "短信" 异常跳转短信校验
                    return ErrorTransform.onErrorSMSVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> {
                        // params is the same map object across SMS retries, so the verification
                        // fields build up on it.
                        params.putAll(extraParam);
                        accountLoginForRMS(accountLoginInfo, params);
                    });
                })
                .filter(loginResult -> RxTransformer.filterWeakPassword(mLoginView, loginResult, (user) -> mLoginView.onLoginSuccess(user)))
                .filter(loginResult -> RxTransformer.filterSensitiveWords(mLoginView, loginResult, (user) -> mLoginView.onLoginSuccess(user)))
                .subscribe(loginResult -> {
                    if (loginResult.getData() != null) {
                        // The login name from the request is written onto the returned user before
                        // saving, so the stored user carries it.
                        loginResult.getData().setLogin(accountLoginInfo.getLogin());
                    }
                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), loginResult.getData());
                    // Only account logins save the account and password to history; the mobile and
                    // WeChat paths skip this.
                    BizPersistUtil.saveAccountAndPwdToHistory(mLoginView.getFragmentActivity(), accountLoginInfo);
                    mLoginView.onLoginSuccess(loginResult.getData());

                }, throwable -> mLoginView.onLoginFailed(throwable)));
    }

    /**
     * Account login against loginWithAccountV2. It uses the same Yoda, SMS and filter chain as the
     * RMS variant, and its subscriber hides loading on both success and failure.
     */
    private void accountLogin(final AccountLoginInfo accountLoginInfo, final Map<String, String> params) {
        mLoginView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().loginWithAccountV2(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    // "易盾" 异常跳转易盾
                    return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> accountLogin(accountLoginInfo, extraParam));
                })
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    // "短信" 异常跳转短信校验
                    return ErrorTransform.onErrorSMSVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> {
                        params.putAll(extraParam);
                        accountLogin(accountLoginInfo, params);
                    });
                })
                .filter(loginResult -> RxTransformer.filterWeakPassword(mLoginView, loginResult, (user) -> mLoginView.onLoginSuccess(user)))
                .filter(loginResult -> RxTransformer.filterSensitiveWords(mLoginView, loginResult, (user) -> mLoginView.onLoginSuccess(user)))
                .subscribe(loginResult -> {
                    mLoginView.hideLoading();
                    if (loginResult.getData() != null) {
                        loginResult.getData().setLogin(accountLoginInfo.getLogin());
                    }
                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), loginResult.getData());
                    BizPersistUtil.saveAccountAndPwdToHistory(mLoginView.getFragmentActivity(), accountLoginInfo);
                    mLoginView.onLoginSuccess(loginResult.getData());

                }, throwable -> {
                    mLoginView.hideLoading();
                    mLoginView.onLoginFailed(throwable);
                }));
    }


    @Override
    public void mobileLogin(int isOversea, String mobile, String smsCode) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // Mobile login request map built from the overseas flag, the number and the SMS code.
        Map<String, String> params = MobileLoginInfo.createMobile(isOversea, mobile, smsCode, false).createPostMap();
        mobileLogin(params);
    }

    final void mobileLogin(final Map<String, String> params) {
        // Mobile login has only the Yoda retry and no password filters. On success it saves the
        // user and reports login success but records no history.
        mLoginView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().loginWithMobile(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    //易盾"
                    return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> {
                        // The retry resends with extraParam alone as the request map.
                        mobileLogin(extraParam);
                    });
                })
                .subscribe(loginResult -> {
                    mLoginView.hideLoading();
                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), loginResult.getData());
                    mLoginView.onLoginSuccess(loginResult.getData());

                }, throwable -> {
                    mLoginView.hideLoading();
                    mLoginView.onLoginFailed(throwable);
                }));
    }

    @Override
    public void sendSmsCode(int isOversea, String smsCode) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        final Map<String, String> params = RetrieveInfo.createMobile(isOversea, smsCode, false).createPostMap();
        sendSmsCode(params);
    }

    final void sendSmsCode(final Map<String, String> params) {
        mLoginView.showLoading();
        // Requests the SMS code for mobile login. Success only notifies the view and nothing is
        // saved; the Yoda step can restart the request with its own params.
        mCompositeSubscription.add(ApiHelper.getInstance().sendMobileLoginSmsV2(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    //易盾"
                    return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> {
                        sendSmsCode(extraParam);
                    });
                })
                .subscribe(loginResult -> {
                    mLoginView.hideLoading();
                    mLoginView.onSendSmsSuccess();

                }, throwable -> {
                    mLoginView.hideLoading();
                    mLoginView.onSendSmsFailed(throwable);
                }));
    }

    @Override
    public void requestThirdPlatformToken() {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // An installed WeChat goes through installWX, and a missing one through unInstallWX; both
        // branch on bindType.
        if (wxApi.isWXAppInstalled()) {
            installWX();
        } else {
            // 微信未安装
            if (mLoginView != null) {
                unInstallWX();
            }
        }
    }

    private void installWX() {
        // bindType 1, 3 or any unknown value asks WeChat for a code. For 2 the app is skipped even
        // when installed, and the scan-binding branch of unInstallWX runs. Example: bindType 2
        // with WeChat installed opens scanActivityUri.
        switch (bindType) {
            case 1:
            case 3:
                requestWXCode();
                break;
            case 2:
                unInstallWX();
                break;
            default:
                requestWXCode();
                break;
        }
    }

    private void requestWXCode() {
        // sendReq gives no result here; this presenter learns of the token only through the
        // receiver callbacks. The snsapi_userinfo scope covers the later userinfo call, and WeChat
        // returns the state value with its response.
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = "epassport";
        wxApi.sendReq(request);
    }

    private void unInstallWX() {
        // 1 and unknown values only show a toast. 2 and 3 open the scan-binding page through an
        // implicit VIEW intent on scanActivityUri.
        switch (bindType) {
            case 1:
                ToastUtils.show(mLoginView.getFragmentActivity(), "请先安装微信");
                break;
            case 2:
            case 3:
                // 没安装微信，扫码绑定
                if (scanActivityUri == null) {
                    // A default is built only when no URI was supplied, and it is stored so that
                    // later calls reuse it.
                    scanActivityUri = new Uri.Builder()
                            .scheme("epassport")
                            .authority("epassport.example")
                            .path("/wx_scan")
                            .build();
                }
                Intent i = new Intent();
                i.setAction("android.intent.action.VIEW");
                i.addCategory("android.intent.category.DEFAULT");
                i.setData(scanActivityUri);
                mLoginView.getFragmentActivity().startActivity(i);
                break;
            default:
                ToastUtils.show(mLoginView.getFragmentActivity(), "请先安装微信");
                break;
        }
    }

    @Override
    public void onResume() {
        // Marks the screen resumed and retries with the stored token. Example: a token arrives
        // while paused, so the login waits; this call then finds both flags true and starts it.
        isOnResume = true;
        wxPlatformLogin(1, accessToken, openId);
    }

    private void wxPlatformLogin(int platform, String accessToken, String openId) {
        // A null or empty token means there is nothing to send, which is the normal case for
        // onResume before any WeChat auth.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        // Both flags are needed: only a fresh token sets isOnReceive, only onResume sets
        // isOnResume, and onPause clears both.
        if (!isOnResume || !isOnReceive) {
            return;
        }

        // 判断当前Activity是否有效
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }

        // Example: platform 1, token abc and openid xyz give third_platform=1, access_token=abc
        // and openid=xyz.
        Map<String, String> params = new HashMap<>();
        params.put("third_platform", String.valueOf(platform));
        params.put("access_token", accessToken);
        params.put("openid", openId);

        wxLogin(params);
    }

    /**
     * 微信登录
     *
     * @param params
     */
    final void wxLogin(final Map<String, String> params) {
        // WeChat login. Only the Yoda step can retry it, and a failure can still yield a ticket
        // for binding.
        mLoginView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().loginWithWX(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    // "易盾" 等等异常
                    return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> wxLogin(extraParam));
                })
                .subscribe(loginResult -> {
                    mLoginView.hideLoading();
                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), loginResult.getData());
                    mLoginView.onLoginSuccess(loginResult.getData());

                }, throwable -> {
                    mLoginView.hideLoading();
                    // Server code 1201 carries a ticket. It is stored for the bind methods and
                    // passed to the view, and the failure callbacks below still run for every
                    // error, 1201 included.
                    if (throwable instanceof ServerException) {
                        ServerException serverException = (ServerException) throwable;
                        if (serverException.code == 1201) {
                            ticket = ((ServerException) throwable).getTicket();
                            mLoginView.onWXGetTokenSuccess(ticket);
                        }
                    }
                    if (mLoginView != null) {
                        mLoginView.onWXLoginFail(throwable);
                        mLoginView.onWXIconVisible(false);
                    }
                }));
    }

    @Override
    public void wxPasswordBind(int platform, String userName, String password) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // The bind body is an account login map plus third_platform and the ticket stored by
        // wxLogin; a missing ticket is sent as an empty string.
        final AccountLoginInfo info = AccountLoginInfo.createAccount(null, userName, password, 0, false);
        Map<String, String> params = info.createPostMap();
        params.put("third_platform", String.valueOf(platform));
        params.put("ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        wxBindByAccount(params);
    }

    @Override
    public void wxPasswordBind(int platform, String userName, String password, String ticket) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // Same body, but the ticket comes from the caller; the stored ticket field is neither read
        // nor updated.
        final AccountLoginInfo info = AccountLoginInfo.createAccount(null, userName, password, 0, false);
        Map<String, String> params = info.createPostMap();
        params.put("third_platform", String.valueOf(platform));
        params.put("ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        wxBindByAccount(params);
    }

    @Override
    public void wxMobileBind(int platform, int bizType,
                             String mobile, String mobileCode) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // Mobile bind body: mobile login fields plus third_platform and the stored ticket, or an
        // empty string when there is none.
        Map<String, String> params = MobileLoginInfo.createMobile(bizType, mobile, mobileCode, false).createPostMap();
        params.put("third_platform", String.valueOf(platform));
        params.put("ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        wxBindByMobile(params);
    }

    @Override
    public void wxMobileBind(int platform, int bizType, String mobile, String mobileCode, String ticket) {
        if (LifecycleUtils.isActivityFinish(mLoginView.getFragmentActivity())) {
            return;
        }
        // The caller's ticket is used for this request only; the stored field stays as it was.
        Map<String, String> params = MobileLoginInfo.createMobile(bizType, mobile, mobileCode, false).createPostMap();
        params.put("third_platform", String.valueOf(platform));
        params.put("ticket", TextUtils.isEmpty(ticket) ? "" : ticket);
        wxBindByMobile(params);
    }

    /**
     * 微信绑定账号
     *
     * @param params
     */
    final void wxBindByAccount(Map<String, String> params) {
        // Account bind has the Yoda and SMS retries and the password filters, as accountLogin
        // does. It saves the user but records no history and sets no login name.
        mLoginView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().bindWithAccount(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    // "易盾" 等等异常
                    return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> wxBindByAccount(extraParam));
                })
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    // "短信" 等等异常
                    return ErrorTransform.onErrorSMSVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> {
                        // SMS fields are merged into the same map, so the retry resends the
                        // account, ticket and verification fields together.
                        params.putAll(extraParam);
                        wxBindByAccount(params);
                    });
                })
                .filter(loginResult -> RxTransformer.filterWeakPassword(mLoginView, loginResult, (user) -> mLoginView.onLoginSuccess(user)))
                .filter(loginResult -> RxTransformer.filterSensitiveWords(mLoginView, loginResult, (user) -> mLoginView.onLoginSuccess(user)))
                .subscribe(loginResult -> {
                    mLoginView.hideLoading();
                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), loginResult.getData());
                    mLoginView.onLoginSuccess(loginResult.getData());

                }, throwable -> {
                    mLoginView.hideLoading();
                    mLoginView.onLoginFailed(throwable);
                }));
    }

    /**
     * 微信绑定手机号
     *
     * @param params
     */
    final void wxBindByMobile(final Map<String, String> params) {
        // Mobile bind has only the Yoda retry; on success it saves the user and reports login
        // success.
        mLoginView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().bindWithMobile(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mLoginView.hideLoading();
                    // "易盾" 等等异常
                    return ErrorTransform.onErrorYodaVerification(mLoginView.getFragmentActivity(), throwable, params, extraParam -> wxBindByMobile(extraParam));
                })
                .subscribe(loginResult -> {
                    mLoginView.hideLoading();
                    StoreDelegate.saveUserInfo(mLoginView.getFragmentActivity(), loginResult.getData());
                    mLoginView.onLoginSuccess(loginResult.getData());

                }, throwable -> {
                    mLoginView.hideLoading();
                    mLoginView.onLoginFailed(throwable);
                }));
    }

    @Override
    public void onPause() {
        // Clearing isOnReceive means a token that arrived before this pause does not start a login
        // on the next resume; a new token is needed for that.
        isOnReceive = false;
        isOnResume = false;
    }

    /**
     * Ties an outside subscription to this presenter, so onDestroy cancels it along with the
     * requests.
     */
    public void addDisposable(Subscription disposable) {
        mCompositeSubscription.add(disposable);
    }

    /**
     * Empty: hiding or showing the fragment does not affect requests or the WeChat flags.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes every pending request, including verification retries, and leaves
        // the composite usable. The receiver is removed afterwards so that no later broadcast
        // reaches the destroyed view.
        mCompositeSubscription.clear();
        unRegisterWXBroadcast();
    }
}
