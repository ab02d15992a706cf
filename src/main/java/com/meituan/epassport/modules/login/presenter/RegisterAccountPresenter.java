/*
 * Backs the SMS verification screen: sendSmsForPassword asks for a code with verify_event 8 and
 * starts the countdown on result 1, and loginWithSms repeats the account login with password,
 * sms_verify 1 and that code. Both rebuild a map per call, run the request on the IO scheduler,
 * let ErrorHandler.retryOnCaptchaError resend with captcha fields added to the same map, and
 * deliver on the main scheduler. A successful login goes to RegisterResultAction; failures are
 * handled here by the view's getBehavior value 0, 1 or 2.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.SmsVerifyContract;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RegisterAccountPresenter implements SmsVerifyContract.VerifyPresenter {
    /**
     * Package-private so RegisterResultAction and RegisterResultSubscriber can reach the view;
     * behaviors 1 and 2 cast it to FragmentActivity.
     */
    SmsVerifyContract.SmsVerifyView view;

    private CompositeSubscription subscriptions;

    private SchedulerProvider schedulerProvider;

    private HashMap<String, String> smsParams = new HashMap<>();

    private Map<String, String> loginParams = new HashMap<>();

    static {
        PaladinResources.register("f98c768b8a157294999238132614fa1c");
    }

    public RegisterAccountPresenter(SmsVerifyContract.SmsVerifyView view, SchedulerProvider schedulerProvider) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * part_key is sent only when partKey is non-empty and partType is 1, part_type only when
     * partType is non-null; e.g. partKey abc with partType 0 sends part_type 0 and no part_key. A
     * null bgSource is still stored, as HashMap allows it.
     */
    @Override
    public void sendSmsForPassword(String login, String partKey, String partType, String bgSource) {
        // Clearing removes captcha fields from an earlier retry.
        smsParams.clear();
        smsParams.put("login", login);
        if (partKey != null && !partKey.equals("") && partType != null && partType.equals("1")) {
            smsParams.put("part_key", partKey);
        }
        if (partType != null) {
            smsParams.put("part_type", partType);
        }
        smsParams.put("verify_event", "8");
        smsParams.put("dynamic_bg_source", bgSource);

        Subscription subscription = EPassportApiClient.getInstance().sendSmsForPassword(smsParams)
                .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                .observeOn(schedulerProvider.mainScheduler())
                .onErrorResumeNext(throwable -> {
                    // Progress is hidden before captcha handling; the retry func stores the second
                    // string as captcha_v_token and the first as captcha_code, then resends.
                    view.showProgress(false);
                    return ErrorHandler.retryOnCaptchaError(view,
                            throwable,
                            8,
                            (login2, retryToken) -> {
                                smsParams.put("captcha_v_token", retryToken);
                                smsParams.put("captcha_code", login2);
                                return EPassportApiClient.getInstance().sendSmsForPassword(smsParams)
                                        .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                                        .subscribeOn(schedulerProvider.ioScheduler());
                            });
                })
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainScheduler())
                .doOnSubscribe(() -> view.showProgress(true))

                .subscribe(evt -> {
                    view.showProgress(false);
                    // A null response or data only hides progress; result 1 starts the countdown,
                    // other results do nothing.
                    if (evt == null || evt.getData() == null) {
                        return;
                    }
                    if (evt.getData().result == 1) {
                        // 发送成功，开始做界面的倒计时动画
                        startCountdown();
                    }
                }, throwable -> {
                    // SMS failures only show the error; no behavior-specific callback runs.
                    view.showProgress(false);
                    com.meituan.epassport.network.errorhanding.ErrorHandler.showError(view, throwable);
                });

        subscriptions.add(subscription);
    }

    /**
     * partType must be non-null here since equals is called on it; part_key is added only for
     * partType 1, and sms_verify is always 1.
     */
    @Override
    public void loginWithSms(String login, String password, String smsCode, String partKey, String partType, String bgSource) {
        loginParams.clear();
        loginParams.put("login", login);
        loginParams.put("password", password);
        loginParams.put("sms_verify", "1");
        loginParams.put("sms_code", smsCode);
        loginParams.put("part_type", partType);
        if (partType.equals("1")) {
            loginParams.put("part_key", partKey);
        }
        loginParams.put("dynamic_bg_source", bgSource);

        Subscription subscription =
                EPassportApiClient.getInstance().loginWithAccount(loginParams)
                        .compose(ApiResponseTransformers.<User>passThroughTransformer())
                        .observeOn(schedulerProvider.mainScheduler())
                        .onErrorResumeNext(throwable -> {
                            view.showProgress(false);

                            // Captcha retries write into loginParams the same way as the SMS
                            // request.
                            return ErrorHandler.retryOnCaptchaError(view, throwable, 1, (login1, token) -> {
                                loginParams.put("captcha_v_token", token);
                                loginParams.put("captcha_code", login1);
                                return EPassportApiClient.getInstance().loginWithAccount(loginParams)
                                        .compose(ApiResponseTransformers.<User>passThroughTransformer())
                                        .subscribeOn(schedulerProvider.ioScheduler());
                            });
                        })
                        .subscribeOn(schedulerProvider.ioScheduler())
                        .observeOn(schedulerProvider.mainScheduler())
                        .doOnSubscribe(() -> view.showProgress(true))

                        .subscribe(new RegisterResultAction(this), throwable -> {
                            // ErrorHandler shows the error for every behavior; then 0 tells the
                            // view, 1 calls the plugin failure callback with the view as a
                            // FragmentActivity, and 2 shows the add-account failure toast.
                            view.showProgress(false);

                            ErrorHandler.showError(view, throwable);
                            switch (view.getBehavior()) {
                                case 0:
                                    view.loginFailed(throwable);
                                    break;
                                case 1:
                                    FragmentActivity activity = (FragmentActivity) view;
                                    com.meituan.epassport.plugins.callbacks.PluginRegistry
                                            .getInstance().getValidateCallback().onAccountLoginFailure(activity, throwable);
                                    break;
                                case 2:
                                    ToastUtils.showToast((FragmentActivity) view, StringUtils.getString(R.string.epassport_register_add_account_failure));
                                    break;
                                default:
                                    break;
                            }
                        });

        // Tracked so startVerify or unsubscribe can cancel the login.
        this.subscriptions.add(subscription);
    }

    /**
     * Cancels the SMS and login requests, as unsubscribe does.
     */
    @Override
    public void startVerify() {
        subscriptions.clear();
    }

    /**
     * Countdown start marks the SMS as sent, and each beat passes the current value to
     * view.countdown.
     */
    private void startCountdown() {
        ObservableUtil.rxCountDown(this.schedulerProvider, new ObservableUtil.CountDownListener() {
            @Override
            public void onStart() {
                view.smsAlreadySend();
            }

            @Override
            public void onBeating(Integer value) {
                view.countdown(value);
            }
        });
    }

    @Override
    public void unsubscribe() {
        subscriptions.clear();
    }
}
