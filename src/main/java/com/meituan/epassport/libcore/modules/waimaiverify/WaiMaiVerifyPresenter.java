/*
 * Runs three network flows for the verify screen, account login, mobile login and SMS code
 * sending, and reports each outcome to a WaiMaiVerifyView. Each public entry builds a parameter
 * map and calls a do method that shows loading, runs the API call on the io scheduler, delivers on
 * the Android main thread and adds the subscription to one shared CompositeSubscription. Errors
 * pass through onErrorResumeNext stages built from the small Func1 and Action1 classes, which call
 * back into the package-private handlers here. Retries merge extra parameters into the same map
 * and restart the flow. onDestroy must come last, since later subscriptions are unsubscribed as
 * soon as they are added.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.libcore.modules.base.ErrorTransformer;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WaiMaiVerifyPresenter implements VerifyPresenter {
    /**
     * Holds every request subscription; it is unsubscribed once in onDestroy, and anything added
     * after that is unsubscribed at once.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    private WaiMaiVerifyView view;

    static {
        com.meituan.android.paladin.b.a("00490aa9221e0b286c0a5f57da9e3081");
    }

    public WaiMaiVerifyPresenter(WaiMaiVerifyView waiMaiVerifyView) {
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
        this.view = waiMaiVerifyView;
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDestroy() {
        this.subscriptions.unsubscribe();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Builds the post map through AccountLoginInfo.createAccount, with the last flag set to true,
     * and starts the account login flow.
     */
    public void loginWithAccount(String account, String password, String code) {
        doAccountLogin(AccountLoginInfo.createAccount(account, password, code, true).createPostMap());
    }

    void doAccountLogin(Map<String, String> map) {
        this.view.showLoading();
        // The two error stages run in order: the first turns an error into handleAccountError's
        // Observable, and an error from that Observable reaches handleAccountRetryError. Two
        // filters, ResponseValidateFunc then WaiMaiResponseMapFunc, then gate the response before
        // either subscriber sees it.
        this.subscriptions.add(EPassportApiClient.getInstance().loginWithAccountV2(map).compose(ApiResponseTransformers.passThroughTransformer()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(AccountLoginErrorFunc.create(this, map)).onErrorResumeNext(AccountRetryErrorFunc.create(this, map)).filter(ResponseValidateFunc.create(this)).filter(WaiMaiResponseMapFunc.create(this)).subscribe(WaiMaiResponseAction.create(this), WaiMaiErrorAction.create(this)));
    }

    /**
     * Hides loading before ErrorTransformer handles the error. AccountLoginAction lets it resend a
     * map through doAccountLogin, which shows loading again.
     */
    final Observable handleAccountError(Map map, Throwable error) {
        this.view.hideLoading();
        return ErrorTransformer.transformError(this.view.getFragmentActivity(), error, map, AccountLoginAction.create(this));
    }

    /**
     * Handles errors left over after handleAccountError. MobileRetryAction carries the same map,
     * so a retry goes through retryAccountLogin and merges in the extra parameters.
     */
    final Observable handleAccountRetryError(Map map, Throwable error) {
        this.view.hideLoading();
        return ErrorTransformer.handleLoginError(this.view.getFragmentActivity(), error, map, MobileRetryAction.create(this, map));
    }

    // Merges the extra parameters into the original request and logs in again.
    void retryAccountLogin(Map map, Map extraParams) {
        // putAll changes the caller's map in place, and a key in both maps takes the extra value.
        // For example, {a=1} plus {a=3, b=2} resends {a=3, b=2}, and that merged map is what the
        // next retry starts from.
        map.putAll(extraParams);
        doAccountLogin(map);
    }

    /**
     * Used as a filter predicate: a false result drops the response, so neither subscriber runs
     * for it. UserVerifyAction is the callback for the weak-password path.
     */
    final Boolean validateAccountResponse(BizApiResponse bizApiResponse) {
        return ApiResponseTransformers.handleWeakPassword(this.view, bizApiResponse, UserVerifyAction.create(this));
    }

    void notifyAccountVerified(User user) {
        this.view.onVerifySuccess(user);
    }

    final Boolean checkAccountResponse(BizApiResponse bizApiResponse) {
        // Predicate built on handleSensitiveUser. A User passed to AccountUserVerifyAction ends in
        // the view's onVerifySuccess.
        return ApiResponseTransformers.handleSensitiveUser(this.view, bizApiResponse, AccountUserVerifyAction.create(this));
    }

    void notifyAccountVerifiedRetry(User user) {
        this.view.onVerifySuccess(user);
    }

    final void onAccountLoginSuccess(BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        // The response data is cast to User; any other data type throws ClassCastException on the
        // main thread.
        this.view.onVerifySuccess((User) bizApiResponse.getData());
    }

    void onAccountLoginFailure(Throwable error) {
        this.view.hideLoading();
        this.view.onVerifyFailed(error);
    }

    public void loginWithMobile3(int countryCode, String mobile, String smsCode) {
        // Passes countryCode, mobile and smsCode to MobileLoginInfo.createMobile with the flag
        // true, then starts the mobile flow.
        doMobileLogin(MobileLoginInfo.createMobile(countryCode, mobile, smsCode, true).createPostMap());
    }

    void doMobileLogin(Map<String, String> map) {
        this.view.showLoading();
        // Follows the same pattern as doAccountLogin for the mobile endpoint: two error-resume
        // stages, then two filters with ResponseCheckFunc second. Results end in
        // MobileLoginSuccessAction or AccountLoginFailureAction, and the latter reports through
        // onMobileLoginFailure.
        this.subscriptions.add(EPassportApiClient.getInstance().loginWithMobile(map).compose(ApiResponseTransformers.passThroughTransformer()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(WaiMaiMapErrorFunc.create(this, map)).onErrorResumeNext(WaiMaiMapErrorStaticFunc.create(this, map)).filter(WaiMaiResponseFunc.create(this)).filter(ResponseCheckFunc.create(this)).subscribe(MobileLoginSuccessAction.create(this), AccountLoginFailureAction.create(this)));
    }

    final Observable handleMobileError(Map map, Throwable error) {
        this.view.hideLoading();
        // MobileLoginAction lets ErrorTransformer resend a map through doMobileLogin.
        return ErrorTransformer.transformError(this.view.getFragmentActivity(), error, map, MobileLoginAction.create(this));
    }

    Observable handleMobileRetryError(Map map, Throwable error) {
        this.view.hideLoading();
        // AccountRetryAction holds the same map, so a retry merges its extras through
        // retryMobileLogin.
        return ErrorTransformer.handleLoginError(this.view.getFragmentActivity(), error, map, AccountRetryAction.create(this, map));
    }

    // Merges the extra parameters into the original request and logs in again.
    void retryMobileLogin(Map map, Map extraParams) {
        // Same in-place merge as retryAccountLogin, then the mobile request is sent again with the
        // combined map.
        map.putAll(extraParams);
        doMobileLogin(map);
    }

    Boolean validateMobileResponse(BizApiResponse bizApiResponse) {
        // The Boolean decides whether a filter keeps the response. MobileVerifySuccessAction is
        // the weak-password callback.
        return ApiResponseTransformers.handleWeakPassword(this.view, bizApiResponse, MobileVerifySuccessAction.create(this));
    }

    void notifyMobileVerified(User user) {
        this.view.onVerifySuccess(user);
    }

    Boolean checkMobileResponse(BizApiResponse bizApiResponse) {
        return ApiResponseTransformers.handleSensitiveUser(this.view, bizApiResponse, AccountVerifySuccessAction.create(this));
    }

    void notifyUserVerified(User user) {
        this.view.onVerifySuccess(user);
    }

    void onMobileLoginSuccess(BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        this.view.onVerifySuccess((User) bizApiResponse.getData());
    }

    void onMobileLoginFailure(Throwable error) {
        this.view.hideLoading();
        this.view.onVerifyFailed(error);
    }

    public void requestSmsCode(int countryCode, String mobile) {
        // Builds the SMS request map through RetrieveInfo.createMobile with the flag true and
        // starts doSendSms.
        doSendSms(RetrieveInfo.createMobile(countryCode, mobile, true).createPostMap());
    }

    void doSendSms(Map<String, String> map) {
        this.view.showLoading();
        // This chain has one error-resume stage and no filters, so any response that is not an
        // error goes straight to SmsSendSuccessAction.
        this.subscriptions.add(EPassportApiClient.getInstance().sendMobileLoginSmsV2(map).compose(ApiResponseTransformers.passThroughTransformer()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(MobileLoginErrorFunc.create(this, map)).subscribe(SmsSendSuccessAction.create(this), SmsSendFailureAction.create(this)));
    }

    Observable handleSmsError(Map map, Throwable error) {
        this.view.hideLoading();
        return ErrorTransformer.transformError(this.view.getFragmentActivity(), error, map, SmsRetryAction.create(this));
    }

    void onSmsSendSuccess(BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        // The view receives the data cast to SendSmsResult.
        this.view.onSmsSendSuccess((SendSmsResult) bizApiResponse.getData());
    }

    void onSmsSendFailure(Throwable error) {
        this.view.hideLoading();
        this.view.onSmsSendFailed(error);
    }
}
