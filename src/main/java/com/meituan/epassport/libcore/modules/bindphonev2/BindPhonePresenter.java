/*
 * Turns the fragment's send-code and bind requests into network calls and routes each outcome back
 * to the BindPhoneView. Each request builds a string map, runs on the io scheduler and delivers on
 * the main thread. An error first goes to handleSendSmsError or handleBindPhoneError. These hide
 * the loading state and pass the error, the params and a retry lambda to
 * YodaVerifyHandler.handleYodaVerify; whatever that observable emits or fails with reaches the
 * success or failure method. Every subscription, including the fragment's view bindings, lives in
 * one CompositeSubscription that unsubscribe clears.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import android.content.Intent;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.modules.base.YodaVerifyHandler;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.networkv2.ApiResponseHelper;
import com.meituan.epassport.libcore.networkv2.EPassportNewApiClient;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class BindPhonePresenter implements BindPhonePresenterContract {
    /**
     * Shared with the fragment through getCompositeSubscription, so one clear cancels both the
     * network calls and the UI bindings.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private BindPhoneView view;

    static {
        PaladinResources.register("e3501df3f72e431e8435d709cc7292ba");
    }

    public BindPhonePresenter(BindPhoneView view) {
        this.view = view;
    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes all members but keeps the composite usable, so later add calls still
        // subscribe instead of being unsubscribed at once as they would after unsubscribe().
        compositeSubscription.clear();
    }

    @Override
    public void setSwipeEnable(boolean swipeEnable) {

    }

    @Override
    public void subscribe() {

    }

    public CompositeSubscription getCompositeSubscription() {
        return compositeSubscription;
    }

    public void initBindInfo(Intent intent) {
        // getSerializableExtra and getStringExtra return null for an absent extra, and those nulls
        // are passed on to the view as is.
        AccountInfoNew accountInfoNew = (AccountInfoNew) intent.getSerializableExtra("INTENT_KEY_ACCOUNT_INFO");
        String token = intent.getStringExtra("INTENT_KEY_ACCOUNT_TOKEN");
        view.onInitBindInfo(accountInfoNew, token);
    }

    public void sendSmsCode(int internationCode, String phone) {
        /**
         * 构造参数
         */
        final Map<String, String> map = new HashMap<>();
        // The code is sent as its decimal string, e.g. 3 becomes "3".
        map.put("interCode", String.valueOf(internationCode));
        map.put("mobile", phone);
        postSendSmsCode(map);
    }

    private void postSendSmsCode(final Map<String, String> params) {
        // Each call adds a new subscription, so a retry appends another entry rather than
        // replacing the first.
        compositeSubscription.add(EPassportNewApiClient
                .getInstance()
                .sendBindSmsCode(params)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext((throwable) -> this.handleSendSmsError(params, throwable))
                .subscribe((response) -> this.onSendSmsSucceeded(response),
                        (error) -> this.onSendSmsFailed(error)));
    }

    private <T> Observable<EPassportApiResponse<T>> handleSendSmsError(
            final Map<String, String> params, Throwable error) {
        // Loading is hidden before the verification path is entered, whether or not it later
        // retries.
        view.hideLoading();
        // The retry lambda reposts whatever map the handler passes back to it, going through
        // postSendSmsCode again.
        return YodaVerifyHandler.handleYodaVerify(this.view.getFragmentActivity(),
                error, params, (p) -> retrySendSms(p));
    }

    void retrySendSms(Map<String, String> params) {
        postSendSmsCode(params);
    }

    private void onSendSmsSucceeded(EPassportApiResponse response) {
        view.onSendSMSSuccess();
    }

    private void onSendSmsFailed(Throwable error) {
        view.onSendSMSException(error);
    }

    public void bindPhone(String token, int internationCode, String phone, String smsCode) {
        /**
         * 构造参数
         */
        final Map<String, String> map = new HashMap<>();
        // The token comes from the caller; verifyType is always SMS here.
        map.put("token", token);
        map.put("interCode", String.valueOf(internationCode));
        map.put("mobile", phone);
        map.put("smsCode", smsCode);
        map.put("verifyType", "SMS");
        postBindPhone(map);
    }

    private void postBindPhone(final Map<String, String> params) {
        compositeSubscription.add(EPassportNewApiClient
                .getInstance()
                .mobileBind(params)
                .compose(ApiResponseHelper.getResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext((throwable) -> this.handleBindPhoneError(params, throwable))
                .subscribe((response) -> this.onBindPhoneSucceeded(params, response),
                        (error) -> this.onBindPhoneFailed(error)));
    }

    private <T> Observable<EPassportApiResponse<T>> handleBindPhoneError(
            final Map<String, String> params, Throwable error) {
        view.hideLoading();
        return YodaVerifyHandler.handleYodaVerify(this.view.getFragmentActivity(),
                error, params, (p) -> retryBindPhone(p));
    }

    void retryBindPhone(Map<String, String> params) {
        postBindPhone(params);
    }

    /**
     * The view gets interCode and mobile from the map just sent, not from the response, e.g. "3"
     * and the trimmed phone text.
     */
    private void onBindPhoneSucceeded(Map<String, String> params,
                                      EPassportApiResponse response) {
        view.onBindPhoneSuccess(
                params.get("interCode"),
                params.get("mobile"));
    }

    private void onBindPhoneFailed(Throwable error) {
        this.view.onBindPhoneException(error);
    }

    /**
     * No network call is made; skipping only notifies the view.
     */
    public void skipBind() {
        view.onSkipBind();
    }
}
