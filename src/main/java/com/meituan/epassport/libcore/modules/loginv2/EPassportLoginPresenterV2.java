/*
 * Runs the login screen's network work: account-password login, mobile-code login, sending SMS or
 * voice codes, and an optional WX binding after a successful login. Each public entry point first
 * checks that the view's activity is still alive, builds a post map from a model object and passes
 * it to a request method. The request methods show loading, run the call on the io scheduler,
 * deliver on the main thread, send errors through VerifyTransform with a callback that re-runs the
 * same request, and report results back to the view. The WX flag and tokens are instance state
 * written before a request starts and read when its response arrives. Every subscription goes into
 * one CompositeSubscription that onDestroy clears.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.modules.base.VerifyTransform;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.modules.loginv2.model.SmsInfo;
import com.meituan.epassport.libcore.modules.model.WXBindResult;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.libcore.networkv2.ApiService;
import com.meituan.epassport.libcore.networkv2.RxTransformerV2;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.LifecycleUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportLoginPresenterV2 implements IEPassportLoginPresenterV2 {
    static {
        b.a("d4baf370389c85284f63751c25250b95");
    }

    /**
     * Never null after construction, so every method and callback dereferences it without a check.
     */
    private IEPassportLoginViewV2 loginView;
    /**
     * Holds every subscription this presenter starts, including re-run requests and WX bind calls,
     * so one clear cancels them all.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Set to true by the AndBindWX entry points and to false by the plain login entry points,
     * always before the request is sent. It is read in the success callbacks to decide on bindWX,
     * and passed to onNeedChooseAccount.
     */
    private boolean isBindWx;
    /**
     * Written only by the AndBindWX entry points, so plain logins leave this and wxOpenId at their
     * last values.
     */
    private String wxAccessToken;
    private String wxOpenId;
    private Uri bingMobileActivityUri;


    /**
     * Passes a null Uri, so bingMobileActivityUri keeps its default null.
     */
    public EPassportLoginPresenterV2(IEPassportLoginViewV2 loginView) {
        this(loginView, null);
    }

    public EPassportLoginPresenterV2(IEPassportLoginViewV2 loginView, Uri bingMobileActivityUri) {
        // Rejecting null here is what lets the rest of the class use loginView freely.
        if (loginView == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        this.loginView = loginView;
        if (bingMobileActivityUri != null) {
            this.bingMobileActivityUri = bingMobileActivityUri;
        }
    }

    @Override
    public void accountLogin(String email, String password, boolean isEncrypted) {
        // When the activity is finishing, nothing is sent and loading is never shown.
        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        // Reset so that a flag left by an earlier bind-login cannot trigger bindWX for this plain
        // login.
        isBindWx = false;
        AccountInfoNew accountInfo = new AccountInfoNew(email, password, isEncrypted);
        accountLogin(accountInfo, accountInfo.createPostMap());
    }

    /**
     * Sends the login and passes each response through two RxTransformerV2 filters, weak password
     * first and then sensitive words. A response reaches the success action only if both return
     * true. Each filter is handed the view and a callback that calls onLoginSuccess. The filters
     * run after observeOn, so they run on the main thread, and any exception they throw goes to
     * the error action, not to VerifyTransform.
     */
    final private void accountLogin(final AccountInfoNew accountInfo, final Map<String, String> postMap) {
        loginView.showLoading();
        mCompositeSubscription.add(ApiService.getInstance().accountLogin(postMap)
                .compose(RxTransformerV2.<TokenBaseModel>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 错误yoda处理
                .onErrorResumeNext(throwable -> {
                    loginView.hideLoading();
                    // Loading is hidden first, and the Observable returned here replaces the
                    // failed stream. The callback re-enters accountLogin with the map it receives
                    // and the original accountInfo. That starts a new request with its own loading
                    // and subscription, and later calls still get the original AccountInfoNew.
                    return VerifyTransform.onErrorYodaVerification(
                            loginView.getFragmentActivity(),
                            throwable,
                            postMap,
                            m -> accountLogin(accountInfo, m)
                    );
                })
                 // 弱密码过滤
                .filter(tokenBaseModelEPassportApiResponse -> RxTransformerV2.filterWeakPassword(
                        loginView, tokenBaseModelEPassportApiResponse,
                        data -> loginView.onLoginSuccess(data)
                ))
                // 敏感词过滤
                .filter(tokenBaseModelEPassportApiResponse -> RxTransformerV2.filterSensitiveWords(
                        loginView, tokenBaseModelEPassportApiResponse, data -> loginView.onLoginSuccess(data))
                )
                .subscribe(new Action1<EPassportApiResponse<TokenBaseModel>>() {
                               @Override
                               public void call(EPassportApiResponse<TokenBaseModel> response) {
                                   loginView.hideLoading();
                                   // Both getData() and its access token must be non-null before
                                   // bindWX or the bind-phone check can run.
                                   if (response.getData() != null && response.getData().getAccessToken() != null) {
                                       String accessToken = response.getData().getAccessToken().getAccessToken();
                                       // bindWX only starts its own asynchronous request, so
                                       // onLoginSuccess below is called without waiting for the
                                       // bind result.
                                       if (isBindWx) {
                                           bindWX(accessToken);
                                       }
                                       // getNeedChange() may be null, and that is treated as no
                                       // bind needed. Calling onNeedBindPhone does not stop the
                                       // token save or onLoginSuccess below.
                                       if (response.getData().getNeedChange() != null && response.getData().getNeedChange().isNeedBindMobile()) {
                                           loginView.onNeedBindPhone(accountInfo, accessToken);
                                       }
                                   }
                                   // Runs whatever the checks above found, so getData() reaches
                                   // saveTokenInfo and onLoginSuccess even when it is null.
                                   StoreDelegate.saveTokenInfo(loginView.getFragmentActivity(), response.getData());
                                   loginView.onLoginSuccess(response.getData());
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Gets errors that the VerifyTransform stream emits, as well as
                                // any thrown after it.
                                loginView.hideLoading();
                                loginView.onLoginFailed(throwable);
                            }
                        }));
    }


    /**
     * Builds the map from area code, mobile and code only. The four-argument overload also passes
     * smsChannel and a false flag to MobileInfoNew.
     */
    @Override
    public void mobileLogin(int areaCode, String mobile, String code) {
        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        isBindWx = false;
        mobileLogin(
                new MobileInfoNew(areaCode, mobile, code).createPostMap());
    }

    @Override
    public void mobileLogin(int areaCode, String mobile, String code, String smsChannel) {

        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        isBindWx = false;
        mobileLogin(
                new MobileInfoNew(areaCode, mobile, code, smsChannel, false).createPostMap());
    }

    /**
     * Same pipeline shape as the account login, but there is no weak-password or sensitive-word
     * filter. This method can also be reached from inside the package.
     */
    final void mobileLogin(final Map<String, String> postMap) {

        loginView.showLoading();
        mCompositeSubscription.add(ApiService.getInstance().mobileLogin(postMap)
                .compose(RxTransformerV2.<MobileSwitchResponse>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    loginView.hideLoading();
                    // this::mobileLogin resolves to this Map overload, so a re-run sends the map
                    // handed back by VerifyTransform.
                    return VerifyTransform.onErrorYodaVerification(loginView.getFragmentActivity(), throwable, postMap, this::mobileLogin);
                })
                .subscribe(new Action1<EPassportApiResponse<MobileSwitchResponse>>() {
                               @Override
                               public void call(EPassportApiResponse<MobileSwitchResponse> response) {
                                   loginView.hideLoading();
                                   // Unlike the account login, there is no need-bind-phone check
                                   // on this path.
                                   if (response.getData() != null && response.getData().getAccessToken() != null) {
                                       String accessToken = response.getData().getAccessToken().getAccessToken();
                                       if (isBindWx) {
                                           bindWX(accessToken);
                                       }
                                   }
                                   StoreDelegate.saveTokenInfo(loginView.getFragmentActivity(), response.getData());
                                   loginView.onLoginSuccess(response.getData());
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   loginView.hideLoading();
                                   // Only ServerException gets the extra handling below; any other
                                   // throwable goes straight to onLoginFailed.
                                   if (throwable instanceof ServerException) {
                                       ServerException serverException = (ServerException) throwable;
                                       // Needs both code 1046 and exception data that is a
                                       // MobileSwitchResponse. With code 1046 and other data, only
                                       // onLoginFailed runs. The MobileInfoNew is rebuilt from the
                                       // sent postMap, and the current WX flag and tokens go with
                                       // it.
                                       if (serverException.code == 1046 && serverException.getExceptionData() instanceof MobileSwitchResponse) {
                                           loginView.onNeedChooseAccount(new MobileInfoNew(postMap),
                                                   (MobileSwitchResponse) serverException.getExceptionData(), isBindWx, wxAccessToken, wxOpenId);
                                       } else if (serverException.code == 1004) {
                                           // Code 1004 passes the server's message to
                                           // accountNotExisted.
                                           loginView.accountNotExisted(serverException.getMessage());
                                       }
                                   }
                                   // Runs in every case, after either specific callback above, so
                                   // the view always receives the generic failure too.
                                   loginView.onLoginFailed(throwable);
                               }
                           }
                )
        );
    }

    @Override
    public void accountLoginAndBindWX(String email, String password, boolean isEncrypted, String wxAccessToken, String wxOpenId) {

        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        // The tokens are stored before the flag and the request, so bindWX can read them when the
        // response arrives.
        this.wxAccessToken = wxAccessToken;
        this.wxOpenId = wxOpenId;
        isBindWx = true;
        AccountInfoNew accountInfo = new AccountInfoNew(email, password, isEncrypted);
        accountLogin(accountInfo, accountInfo.createPostMap());
    }

    @Override
    public void mobileLoginAndBindWX(int areaCode, String mobile, String code, String wxAccessToken, String wxOpenId) {

        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        // Same bind setup as the account variant, but the map comes from MobileInfoNew.
        this.wxAccessToken = wxAccessToken;
        this.wxOpenId = wxOpenId;
        isBindWx = true;
        mobileLogin(
                new MobileInfoNew(areaCode, mobile, code).createPostMap());
    }

    @Override
    public void mobileLoginAndBindWX(int areaCode, String mobile, String code, String smsChannel, String wxAccessToken, String wxOpenId) {

        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        this.wxAccessToken = wxAccessToken;
        this.wxOpenId = wxOpenId;
        isBindWx = true;
        mobileLogin(
                new MobileInfoNew(areaCode, mobile, code, smsChannel, false).createPostMap());
    }

    /**
     * Links the WX tokens to the account, using the login access token the caller took from the
     * response.
     */
    private void bindWX(String accessToken) {
        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        // Returns silently, with no callback to the view, when either WX value is missing or
        // empty.
        if (TextUtils.isEmpty(wxAccessToken) || TextUtils.isEmpty(wxOpenId)) {
            return;
        }
        Map<String, String> postBindWX = new HashMap<>();
        postBindWX.put("third_platform", String.valueOf(1));//1:微信
        // access_token carries the new login token, while third_token and openid carry the values
        // saved by the AndBindWX entry point.
        postBindWX.put("access_token", accessToken);
        postBindWX.put("third_token", wxAccessToken);
        postBindWX.put("openid", wxOpenId);

        // Uses ApiHelper and the older RxTransformer instead of the V2 pair, and has no loading
        // indicator and no VerifyTransform step. The result reaches the view only through
        // onWxBindSuccess or onWxBindFail, separately from the login callbacks.
        mCompositeSubscription.add(ApiHelper.getInstance().bindWX(postBindWX).compose(RxTransformer.<WXBindResult>handleResumeResult()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BizApiResponse>() {

            @Override
            public void call(BizApiResponse bizApiResponse) {
                loginView.onWxBindSuccess();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                loginView.onWxBindFail(throwable);
            }
        }));
    }


    @Override
    public void sendSmsCode(int areaCode, String account) {

        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        // There is no isBindWx reset here, because sending a code does not read the WX state.
        sendSmsCode(SmsInfo.createInfo(areaCode, account).createPostMap());
    }

    @Override
    public void sendVoiceCode(int areaCode, String account) {

        if (LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        sendVoiceCode(SmsInfo.createInfo(areaCode, account).createPostMap());
    }

    /**
     * Re-run through VerifyTransform with this::sendSmsCode, so a verified retry sends the map it
     * is handed back.
     */
    final void sendSmsCode(final Map<String, String> postMap) {

        loginView.showLoading();
        mCompositeSubscription.add(ApiService.getInstance().sendLoginSmsCode(postMap)
                .compose(RxTransformerV2.<NormalResponse>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    loginView.hideLoading();
                    return VerifyTransform.onErrorYodaVerification(loginView.getFragmentActivity(), throwable, postMap, this::sendSmsCode);
                })
                .subscribe(new Action1<EPassportApiResponse<NormalResponse>>() {
                               @Override
                               public void call(EPassportApiResponse<NormalResponse> response) {
                                   loginView.hideLoading();
                                   // The response body is not read, and success is reported as
                                   // soon as the call completes without error.
                                   loginView.onSendSmsSuccess();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   loginView.hideLoading();
                                   loginView.onSendSmsFailed(throwable);
                               }
                           }

                )
        );
    }

    /**
     * Same shape as sendSmsCode but calls the voice-code endpoint.
     */
    private void sendVoiceCode(final Map<String, String> postMap) {

        loginView.showLoading();
        mCompositeSubscription.add(ApiService.getInstance().sendLoginVoiceCode(postMap)
                .compose(RxTransformerV2.<NormalResponse>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    loginView.hideLoading();
                    return VerifyTransform.onErrorYodaVerification(loginView.getFragmentActivity(), throwable, postMap, this::sendVoiceCode);
                })
                .subscribe(new Action1<EPassportApiResponse<NormalResponse>>() {
                               @Override
                               public void call(EPassportApiResponse<NormalResponse> response) {
                                   loginView.hideLoading();
                                   // Voice requests report through the SMS callbacks, so the view
                                   // gets the same onSendSmsSuccess and onSendSmsFailed for both
                                   // kinds.
                                   loginView.onSendSmsSuccess();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   loginView.hideLoading();
                                   loginView.onSendSmsFailed(throwable);
                               }
                           }

                )
        );
    }


    /**
     * Does nothing, so requests in flight keep running and still call back into the view while it
     * is paused.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes every pending request and keeps the composite usable, so the
        // presenter can still start new requests afterwards.
        mCompositeSubscription.clear();
    }

    /**
     * Does nothing, so requests in flight still deliver their results to the view while it is
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }


}
