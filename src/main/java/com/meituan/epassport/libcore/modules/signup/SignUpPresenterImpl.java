/*
 * Drives the sign-up screen's two network calls, sending an SMS code and registering an account,
 * and reports each outcome to a SignUpView. Each public entry point packs its arguments into a
 * string map, shows loading, and subscribes to an EPassportNewApiClient request that runs on an IO
 * thread and delivers on the main thread. Errors first go to YodaVerifyHandler, which may return a
 * stream that reissues the same request with a map it supplies; whatever still fails reaches the
 * view's failure callback. All requests, retries included, share one CompositeSubscription that
 * onDestroy clears.
 */
package com.meituan.epassport.libcore.modules.signup;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.modules.base.YodaVerifyHandler;
import com.meituan.epassport.libcore.networkv2.ApiResponseHelper;
import com.meituan.epassport.libcore.networkv2.EPassportNewApiClient;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SignUpPresenterImpl implements SignUpPresenter {

    /**
     * Receives loading state and results; it is used on every request and response path without a
     * null check.
     */
    private SignUpView view;

    /**
     * Holds every in-flight request, including retries started from the error handlers, so
     * onDestroy can cancel them all at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    static {
        PaladinResources.register("5b19b0b569d05b346d17c9cd1e4f3ab4");
    }

    public SignUpPresenterImpl(SignUpView view) {
        this.view = view;
    }

    public void sendSmsCode(int interCode, String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // The inter code travels as text, so 86 becomes "86".
        map.put("interCode", String.valueOf(interCode));
        sendSms(map);
    }

    private void sendSms(final Map<String, String> map) {
        view.showLoading();
        // The response transformer is applied before the scheduler switch, and onErrorResumeNext
        // sits after observeOn, so onSendSmsError touches the view on the main thread.
        subscriptions.add(EPassportNewApiClient.getInstance().sendSignUpSmsCode(map)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> onSendSmsError(map, throwable))
                .subscribe(response -> onSendSmsSuccess((EPassportApiResponse) response),
                        throwable -> onSendSmsFailure((Throwable) throwable)));
    }

    /**
     * 处理sendSms接口错误
     *
     * @param map 请求的参数，重试时使用
     * @param e   错误信息
     * @return 调用重试接口的Observable
     */
    final Observable onSendSmsError(final Map map, Throwable e) {
        // Loading is hidden here because a retry calls sendSms, which shows it again; if the
        // handler's stream fails instead, onSendSmsFailure hides it once more.
        view.hideLoading();
        // The retry lambda starts a fresh subscription with whatever map the handler passes back.
        return YodaVerifyHandler.handleYodaVerify(view.getFragmentActivity(), e, map,
                (retryMap) -> sendSms((Map) retryMap));
    }

    private void onSendSmsSuccess(EPassportApiResponse response) {
        view.hideLoading();
        view.onSendSmsSuccess();
    }

    private void onSendSmsFailure(Throwable e) {
        view.hideLoading();
        view.onSendSmsFailed(e);
    }

    public void signUp(int interCode, String mobile, String smsCode) {
        // Defaults verifyType to "SMS" and, through the next overload, extChannel to an empty
        // string.
        signUp(interCode, mobile, smsCode, "SMS");
    }

    public void signUp(int interCode, String mobile, String smsCode, String verifyType) {
        signUp(interCode, mobile, smsCode, verifyType, "");
    }

    public void signUp(int interCode, String mobile, String smsCode, String verifyType, String extChannel) {
        Map<String, String> map = new HashMap<>();
        map.put("interCode", String.valueOf(interCode));
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        map.put("verifyType", verifyType);
        map.put("extChannel", extChannel);
        accountSignUp2(map);
    }

    private void accountSignUp2(Map<String, String> map) {
        view.showLoading();
        // Mirrors sendSms, and because the retry re-enters accountSignUp2, a second verification
        // challenge on the retried request is handled the same way.
        subscriptions.add(EPassportNewApiClient.getInstance().accountSignUp(map)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> onSignUpError(map, throwable))
                .subscribe(responseModel -> onSignUpSuccess((EPassportApiResponse) responseModel),
                        throwable -> onSignUpFailure((Throwable) throwable)));
    }

    private void onSignUpSuccess(EPassportApiResponse model) {
        view.hideLoading();
        // Assumes the payload of a successful sign-up is a TokenBaseModel.
        view.onSignUpSuccess((TokenBaseModel) model.getData());
    }

    private void onSignUpFailure(Throwable throwable) {
        view.hideLoading();
        view.onSignUpFailed(throwable);
    }

    /**
     * 处理account sign up接口的错误
     *
     * @param map      请求的参数，重试时使用
     * @param throwable 错误信息
     * @return 调用重试接口的Observable
     */
    private Observable onSignUpError(final Map map, Throwable throwable) {
        view.hideLoading();
        return YodaVerifyHandler.handleYodaVerify(view.getFragmentActivity(), throwable, map,
                (retryMap) -> accountSignUp2((Map) retryMap));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        // clear() cancels every pending request but, unlike unsubscribe(), leaves the composite
        // usable for later calls.
        this.subscriptions.clear();
    }
}
