/*
 * Builds request-field maps for asking for an SMS code and for creating an account, sends them
 * through ApiHelper on an IO thread, and hands each result to the view on the main thread. Every
 * request shows the loading indicator first and hides it again on success or failure. If the SMS
 * request fails, the error first goes to ErrorTransform, which can call sendSms again with the
 * same fields. All requests are collected in one CompositeSubscription that onDestroy cancels.
 */
package com.meituan.epassport.libcore.modules.register;

import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportRegisterPresenter implements IEPassportRegisterPresenter {

    static {
        b.a("d1edbc129e6ce28d5141f6ff627f5baa");
    }

    private IEPassportRegisterView mRegisterView;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public EPassportRegisterPresenter(IEPassportRegisterView registerView) {
        mRegisterView = registerView;
    }

    @Override
    public void sendSms(int countryCode, String mobile) {
        Map<String, String> fields = new HashMap<>();
        fields.put("verify_event", "5");
        // The part type comes from the global account parameters and is turned into a string by
        // concatenating it with an empty string.
        fields.put("part_type",
                AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        fields.put("mobile", mobile);
        fields.put("intercode", String.valueOf(countryCode));
        sendSms(fields);
    }

    /**
     * This package-private overload is also the retry callback given to ErrorTransform, so a retry
     * resends the same map that was built earlier.
     */
    final void sendSms(final Map<String, String> fields) {
        mRegisterView.showLoading();
        // observeOn comes before onErrorResumeNext and subscribe, so the error handler and both
        // view callbacks run on the main thread.
        mCompositeSubscription.add(ApiHelper.getInstance().sendSmsCode(fields)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    // Loading is hidden before the error is handed off, because a retry calls
                    // showLoading again. If the handler emits an error instead, the error callback
                    // below hides it a second time.
                    mRegisterView.hideLoading();
                    //发送短信失败时交给 Yoda 验证处理，验证通过后重新发送
                    return ErrorTransform.onErrorYodaVerification(mRegisterView.getFragmentActivity(), throwable, fields,
                            o -> sendSms((Map<String, String>) o));
                })
                .subscribe(bizApiResponse -> {
                    mRegisterView.hideLoading();
                    mRegisterView.onSendSmsSuccess();
                }, throwable -> {
                    mRegisterView.hideLoading();
                    mRegisterView.onSendSmsFailed(throwable);
                }));
    }

    @Override
    public void register(String name, int countryCode, String mobile, String smsCode, String password) {
        Map<String, String> fields = new HashMap<>();
        fields.put("login", name);
        fields.put("password", password);
        fields.put("mobile", mobile);
        fields.put("intercode", String.valueOf(countryCode));
        fields.put("sms_code", smsCode);
        fields.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        register(fields);
    }

    /**
     * Unlike sendSms, registration has no retry path, so every error goes straight to
     * onRegisterFailed.
     */
    private void register(final Map<String, String> fields) {
        mRegisterView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().signUpV2(fields)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bizApiResponse -> {
                    mRegisterView.hideLoading();
                    // The response data is cast to User without a check, so a response of any
                    // other type would throw here.
                    mRegisterView.onRegisterSuccess((User) bizApiResponse.getData());
                }, throwable -> {
                    mRegisterView.hideLoading();
                    mRegisterView.onRegisterFailed(throwable);
                }));
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops pending view callbacks after the screen is gone. A
        // CompositeSubscription that has been unsubscribed also cancels anything added to it
        // later, so this presenter cannot be reused after onDestroy.
        mCompositeSubscription.unsubscribe();
    }

    /**
     * Pausing does nothing, so requests that are in flight still finish and update the view.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean isHidden) {

    }
}
