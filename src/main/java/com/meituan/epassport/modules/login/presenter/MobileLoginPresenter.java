/*
 * Drives mobile login in two steps: retrieveByMobile asks for an SMS code and, on result 1, starts
 * the countdown, and loginByMobile logs in with that code. Each fills its own parameter map, sets
 * the custom tag and data on the global AccountParams, sends the request on the IO scheduler, and
 * on error hides progress and lets ErrorHandler.retryOnCaptchaError resend with captcha fields
 * added to the same map. Results arrive on the main scheduler, and both subscriptions live in one
 * composite that startMobileLogin and onPause clear.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.Fragment;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.MobileLoginContract;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

@Deprecated
public class MobileLoginPresenter implements MobileLoginContract.MobileLoginPresenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;


    /**
     * Also reports getBehaviorMark; in mark 1 it is cast to Fragment for the plugin callbacks.
     */
    private MobileLoginContract.MobileLoginView view;

    private SchedulerProvider schedulerProvider;

    private CompositeSubscription subscriptions;

    /**
     * Reused across attempts; captcha retries add captcha_v_token and captcha_code here.
     */
    private Map<String, String> loginParams = new HashMap<>();

    private Map<String, String> retrieveParams = new HashMap<>();

    static {
        PaladinResources.register("b7f2d7c72bc0fb7198500308c5c19cc5");
    }

    public MobileLoginPresenter(MobileLoginContract.MobileLoginView view, SchedulerProvider schedulerProvider) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * mobile, sms_code and intercode come from the info; mark 1 overwrites part_type with 0 and
     * takes dynamic_bg_source from AccountGlobal, other marks send an empty source. No part_key is
     * sent on this path.
     */
    @Override
    public void loginByMobile(MobileLoginInfo mobileLoginInfo) {

        // Clearing drops captcha fields left by an earlier retry, so a fresh attempt does not
        // resend a stale token.
        loginParams.clear();
        loginParams.put("mobile", mobileLoginInfo.getMobile().toString());
        loginParams.put("sms_code", mobileLoginInfo.getSmsCode().toString());
        loginParams.put("intercode", mobileLoginInfo.getInterCode() + "");

        loginParams.put("part_type", mobileLoginInfo.getPartType() + "");
        if (view.getBehaviorMark() == 1) {
            loginParams.put("part_type", "0");
            loginParams.put("dynamic_bg_source", com.meituan.epassport.constants.AccountGlobal.INSTANCE.getVerifyBgsource() + "");
        } else {
            loginParams.put("dynamic_bg_source", "");
        }


        // The func stores its two strings as custom tag and data on the shared AccountParams, then
        // builds the login from loginParams as filled above. doOnSubscribe sits below subscribeOn,
        // so showing progress runs on the thread calling loginByMobile.
        Subscription subscription = ObservableUtil
                .appendParams((login, retrieveToken) -> {
                    com.meituan.epassport.constants.AccountParams accountParams = com.meituan.epassport.constants.AccountGlobal.INSTANCE.getAccountParams();
                    accountParams.setCustomTag(login);
                    accountParams.setCustomData(retrieveToken);

                    return EPassportApiClient.getInstance().loginWithMobile(loginParams);
                })
                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                .observeOn(schedulerProvider.mainScheduler())
                .onErrorResumeNext(throwable -> {
                    // Progress is hidden before ErrorHandler decides whether to retry, so a
                    // failure never leaves it showing.
                    view.showProgress(false);
                    // The retry func writes the second string as captcha_v_token and the first as
                    // captcha_code into loginParams, then resends with its own pass-through
                    // transform and IO subscribeOn.
                    return ErrorHandler.retryOnCaptchaError(view, throwable, 2, (login, retrieveToken) -> {
                        loginParams.put("captcha_v_token", retrieveToken);
                        loginParams.put("captcha_code", login);
                        return EPassportApiClient.getInstance().loginWithMobile(loginParams)
                                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                                .subscribeOn(schedulerProvider.ioScheduler());
                    });
                })
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainScheduler())
                .doOnSubscribe(() -> view.showProgress(true))

                .subscribe(evt -> {
                    view.showProgress(false);

                    User user = evt.getData();

                    // The redirect does not stop the switch below, so a weak-password login is
                    // still saved and reported in the same callback.
                    if (user.isWeakPassword()) {
                        view.redirectToChangePwd(view.getBehaviorMark());
                    }

                    // Mark 0 saves the user and reports success; mark 1 needs a Fragment view and
                    // passes its activity to the plugin callback; other marks do nothing more.
                    switch (view.getBehaviorMark()) {
                        case 0:
                            view.saveAccountInfo(user);
                            view.loginSuccess(user);
                            break;
                        case 1:
                            Fragment fragment = (Fragment) view;
                            com.meituan.epassport.plugins.callbacks.PluginRegistry
                                    .getInstance().getValidateCallback().onMobileLoginSuccess(fragment.getActivity(), user);
                            break;
                        default:
                            break;
                    }
                }, throwable -> {
                    // Errors the captcha retry did not absorb end here: shown with the behavior
                    // mark, then reported to the view in mark 0 or the plugin in mark 1.
                    view.showProgress(false);
                    com.meituan.epassport.network.errorhanding.ErrorHandler.showErrorWithCode(view, throwable, view.getBehaviorMark());
                    switch (view.getBehaviorMark()) {
                        case 0:
                            view.loginFailure(throwable);
                            break;
                        case 1:
                            Fragment fragment = (Fragment) view;
                            com.meituan.epassport.plugins.callbacks.PluginRegistry
                                    .getInstance().getValidateCallback().onMobileLoginFailure(fragment.getActivity(), throwable);
                            break;
                        default:
                            break;
                    }
                });

        // A login started before the previous one finished is tracked alongside it.
        subscriptions.add(subscription);
    }

    /**
     * Same behavior-mark rules for part_type and dynamic_bg_source as loginByMobile, without the
     * code fields.
     */
    @Override
    public void retrieveByMobile(RetrieveInfo retrieveInfo) {
        retrieveParams.clear();
        retrieveParams.put("mobile", retrieveInfo.getMobile());
        retrieveParams.put("part_type", retrieveInfo.getPartType() + "");
        retrieveParams.put("intercode", retrieveInfo.getIntercode() + "");

        if (view.getBehaviorMark() == 1) {
            retrieveParams.put("part_type", "0");
            retrieveParams.put("dynamic_bg_source", com.meituan.epassport.constants.AccountGlobal.INSTANCE.getVerifyBgsource() + "");
        } else {
            retrieveParams.put("dynamic_bg_source", "");
        }

        // Same flow as loginByMobile, calling sendMobileLoginSms with retrieveParams; captcha
        // retries write into retrieveParams.
        Subscription subscription = ObservableUtil
                .appendParams((login, retrieveToken) -> {
                    com.meituan.epassport.constants.AccountParams accountParams = com.meituan.epassport.constants.AccountGlobal.INSTANCE.getAccountParams();
                    accountParams.setCustomTag(login);
                    accountParams.setCustomData(retrieveToken);

                    return EPassportApiClient.getInstance().sendMobileLoginSms(retrieveParams);
                })
                .compose(ApiResponseTransformers.<SendSmsResult>passThroughTransformer())
                .observeOn(schedulerProvider.mainScheduler())
                .onErrorResumeNext(throwable -> {
                    view.showProgress(false);
                    return ErrorHandler.retryOnCaptchaError(view, throwable, 2, (login, retrieveToken) -> {
                        retrieveParams.put("captcha_v_token", retrieveToken);
                        retrieveParams.put("captcha_code", login);
                        return EPassportApiClient.getInstance().sendMobileLoginSms(retrieveParams)
                                .compose(ApiResponseTransformers.<SendSmsResult>passThroughTransformer())
                                .subscribeOn(schedulerProvider.ioScheduler());
                    });
                })
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainScheduler())
                .doOnSubscribe(() -> view.showProgress(true))

                .subscribe(evt -> {
                    view.showProgress(false);

                    // Only non-null data with result 1 starts the countdown; any other result just
                    // hides progress.
                    if (evt.getData() != null
                            && evt.getData().getResult() == 1) {
                        startCountdown();
                    }
                }, throwable -> {
                    // Failures only show the error; no failure callback on the view or the plugin
                    // runs.
                    view.showProgress(false);
                    com.meituan.epassport.network.errorhanding.ErrorHandler.showError(view, throwable);
                });

        subscriptions.add(subscription);
    }

    @Override
    public void startMobileLogin() {
        subscriptions.clear();
    }

    /**
     * onStart marks the SMS as sent, and each beat passes the current value to view.countdown.
     */
    private void startCountdown() {
        ObservableUtil.rxCountDown(schedulerProvider, new ObservableUtil.CountDownListener() {

            @Override
            public void onBeating(Integer value) {
                view.countdown(value);
            }

            @Override
            public void onStart() {
                view.smsAlreadySend();
            }
        });
    }

    /**
     * Same as startMobileLogin, so requests in flight are dropped when the screen pauses.
     */
    public void onPause() {
        subscriptions.clear();
    }
}
