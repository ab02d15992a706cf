/*
 * Drives the sign-up screen through a view. Each public request builds a string parameter map and
 * hands it to a map-taking method. That method shows loading, runs the API call on the io
 * scheduler and reports the result to the view on the Android main thread. Errors first go to
 * VerifyTransform's Yoda verification with the same map and a callback that re-enters the map
 * method, so a retry repeats the whole chain. All subscriptions share one CompositeSubscription,
 * which onDestroy clears.
 */
package com.meituan.epassport.libcore.modules.signup;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.base.VerifyTransform;
import com.meituan.epassport.libcore.networkv2.ApiService;
import com.meituan.epassport.libcore.networkv2.RxTransformerV2;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportSignUpPresenter implements IEPassportSignUpPresenter {

    /**
     * Every view call below happens after observeOn, so it runs on the main thread.
     */
    private IEPassportSignUpView signUpView;
    /**
     * clear() in onDestroy unsubscribes every request added here but leaves the container usable
     * for later adds.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    static {
        b.a("5b19b0b569d05b346d17c9cd1e4f3ab4");
    }

    public EPassportSignUpPresenter(IEPassportSignUpView signUpView) {
        this.signUpView = signUpView;
    }

    @Override
    public void sendSms(int interCode, String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // Map values are strings, so a code such as 86 is sent as "86".
        map.put("interCode", String.valueOf(interCode));
        sendSms(map);
    }

    /**
     * Package-visible and final so the verification callback can re-enter it with the map it hands
     * back, repeating showLoading and the request.
     */
    final void sendSms(Map<String, String> map) {
        signUpView.showLoading();
        mCompositeSubscription.add(ApiService.getInstance()
                .sendSignUpSmsCode(map)
                .compose(RxTransformerV2.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> {
                    // Loading is hidden before verification starts; a retry calls sendSms again,
                    // which shows it anew.
                    signUpView.hideLoading();
                    // retries the request after a successful Yoda verification
                    return VerifyTransform.onErrorYodaVerification(signUpView.getFragmentActivity(), e, map, o -> EPassportSignUpPresenter.this.sendSms(o));
                })
                .subscribe(
                        response -> {
                            // The response body is not read; only that the request completed is
                            // reported.
                            signUpView.hideLoading();
                            signUpView.onSendSmsSuccess();
                        },
                        e -> {
                            signUpView.hideLoading();
                            signUpView.onSendSmsFailed(e);
                        }
                )
        );
    }

    @Override
    public void signUp(int interCode, String mobile, String smsCode) {
        // Defaults verifyType to "SMS"; the next overload then adds an empty extChannel, so all
        // three overloads send the same five keys.
        signUp(interCode, mobile, smsCode, "SMS");
    }

    @Override
    public void signUp(int interCode, String mobile, String smsCode, String verifyType) {
        signUp(interCode, mobile, smsCode, verifyType, "");
    }

    @Override
    public void signUp(int interCode, String mobile, String smsCode, String verifyType, String extParam) {
        Map<String, String> map = new HashMap<>();
        map.put("interCode", String.valueOf(interCode));
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        map.put("verifyType", verifyType);
        // Put even when empty, so the extChannel key is always present in the request.
        map.put("extChannel", extParam);
        signUp(map);
    }

    /**
     * Same flow as the map-taking sendSms, but the success path passes the response data to the
     * view.
     */
    final void signUp(Map<String, String> map) {
        signUpView.showLoading();
        mCompositeSubscription.add(ApiService.getInstance()
                .accountSignUp(map)
                .compose(RxTransformerV2.<TokenBaseModel>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> {
                    signUpView.hideLoading();
                    // retries the request after a successful Yoda verification
                    return VerifyTransform.onErrorYodaVerification(signUpView.getFragmentActivity(), e, map, o -> EPassportSignUpPresenter.this.signUp(o));
                })
                .subscribe(
                        response -> {
                            signUpView.hideLoading();
                            signUpView.onSignUpSuccess(response.getData());
                        },
                        e -> {
                            signUpView.hideLoading();
                            signUpView.onSignUpFailed(e);
                        }
                )
        );
    }

    @Override
    public void onDestroy() {
        mCompositeSubscription.clear();
    }

    /**
     * No-op: requests keep running while paused or hidden; only onDestroy cancels them.
     */
    @Override
    public void onPause() {

    }


    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
