/*
 * Presenter for deprecated phone-number sign-up. It turns view requests into EPassport API calls
 * (send SMS code, verify SMS code, and register by password, by SMS code or by phone alone) and
 * reports progress, results and errors back to the view on the main scheduler. commonParams
 * persists across calls: the constructor seeds it, the two SMS methods add mobile and intercode,
 * and signUpWithPassword reads those back, so it depends on an earlier SMS call. Every request's
 * subscription goes into one CompositeSubscription, which unsubscribe clears.
 */
package com.meituan.epassport.modules.signup.presenter;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * 手机号码注册
 */
@Deprecated
public class SignUpPresenterImpl implements SignUpContract.SignUpPresenter {

    private final SignUpContract.SignUpView view;
    /**
     * Shared by all SMS requests. Keys written by one call remain for later ones: sms_code from
     * verifySmsCode2 and the captcha fields from a captcha retry are still sent with later
     * sendSmsCode requests.
     */
    private HashMap<String, String> commonParams;
    /**
     * Holds the subscription of every request started here, so all of them can be cancelled
     * together.
     */
    private CompositeSubscription subscriptions;
    /**
     * Body of the most recent sign-up request. Each sign-up method rebuilds it or clears it first.
     */
    private HashMap<String, String> signUpParams;
    /**
     * Network work subscribes on ioScheduler and results are observed on mainScheduler, so view
     * callbacks run on the main thread.
     */
    private SchedulerProvider schedulers;

    static {
        PaladinResources.record("257d34acfa96d92a1f593538d08049cc");
    }

    public SignUpPresenterImpl(SignUpContract.SignUpView view, SchedulerProvider schedulers) {
        this.view = view;
        this.schedulers = schedulers;
        this.subscriptions = new CompositeSubscription();
        commonParams = new HashMap<>();
        // verify_event is fixed at 5 for every SMS request this presenter sends. part_type is read
        // once here, while the sign-up methods read it again at call time.
        commonParams.put("verify_event", "5");
        commonParams.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
    }

    /**
     * Sends an SMS code to the phone. A captcha error is retried with the user's captcha answer,
     * and a successful send starts the view's button countdown.
     */
    @Override
    public void sendSmsCode4(String cellPhone, String interCode) {
        commonParams.put("mobile", cellPhone);
        commonParams.put("intercode", interCode);
        // appendParams supplies customTag and customData. They are stored on the global
        // AccountParams before the request is built, so they are in place when sendSmsCode runs.
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String customTag, String customData) {
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setCustomTag(customTag);
                accountParams.setCustomData(customData);
                return EPassportApiClient.getInstance().sendSmsCode(commonParams);
            }
        })
                .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                .observeOn(schedulers.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        // Progress is hidden before the error is handed to retryOnCaptchaError.
                        // That call receives the view, the error and 5, plus a function that
                        // rebuilds the request from a captcha answer.
                        view.showProgress(false);
                        return ErrorHandler.retryOnCaptchaError(view, throwable, 5, new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                            @Override
                            public Observable<BizApiResponse<PhoneResult>> call(String captchaCode, String captchaToken) {
                                // The captcha answer is written into commonParams, so the retried
                                // request carries it, and so does every later SMS request from
                                // this presenter.
                                commonParams.put("captcha_v_token", captchaToken);
                                commonParams.put("captcha_code", captchaCode);
                                return EPassportApiClient.getInstance().sendSmsCode(commonParams)
                                        .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                                        .subscribeOn(schedulers.ioScheduler());
                            }
                        });
                    }
                })
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        view.showProgress(false);
                        // Only result == 1 counts as sent. Any other response just hides progress,
                        // with no countdown and no message.
                        if (response != null && response.getData() != null && response.getData().result == 1) {
                            view.countdownMsgCode();
                            view.showToast(R.string.epassport_send_sms_success);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showProgress(false);
                        // Also receives errors from the captcha retry path, because
                        // onErrorResumeNext forwards whatever the retry observable emits or
                        // throws.
                        view.handleThrowable(throwable);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Adds mobile, sms_code and intercode to the shared commonParams. On result == 1 it shows a
     * success toast and then asks the view to advance.
     */
    @Override
    public void verifySmsCode2(String smsCode, String cellPhone, String interCode) {
        commonParams.put("mobile", cellPhone);
        commonParams.put("sms_code", smsCode);
        commonParams.put("intercode", interCode);
        Subscription subscription = EPassportApiClient.getInstance()
                .verifySmsCode(commonParams)
                .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        view.showProgress(false);
                        if (response != null && response.getData() != null && response.getData().result == 1) {
                            view.showToast(R.string.epassport_mobile_verify_success);
                            view.showNextPager();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showProgress(false);
                        view.handleThrowable(throwable);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Builds a new body from login and password, plus the mobile and intercode left in
     * commonParams by an earlier SMS call. If no such call was made, those two values are null.
     * The body is sent through SignUpRequest, which calls the signUp endpoint.
     */
    @Override
    public void signUpWithPassword(String login, String password) {
        // 重新初始化
        signUpParams = new HashMap<>();
        signUpParams.put("login", login);
        signUpParams.put("password", password);
        signUpParams.put("mobile", commonParams.get("mobile"));
        signUpParams.put("intercode", commonParams.get("intercode"));
        signUpParams.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        submitSignUp(signUpParams, SignUpRequest.getInstance());
    }

    /**
     * Uses the phone number as both login and mobile. An existing map is cleared and reused rather
     * than replaced. The body goes through SignUpV2Request to the signUpV2 endpoint.
     */
    @Override
    public void signUpWithSmsCode(String intercode, String cellPhone, String smsCode, String password) {
        // 重新初始化
        if (signUpParams != null) {
            signUpParams.clear();
        } else {
            signUpParams = new HashMap<>();
        }
        signUpParams.put("login", cellPhone);
        signUpParams.put("password", password);
        signUpParams.put("mobile", cellPhone);
        signUpParams.put("intercode", intercode);
        signUpParams.put("sms_code", smsCode);
        signUpParams.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        submitSignUp(signUpParams, SignUpV2Request.getInstance());
    }

    /**
     * Called by SignUpRequest. It returns the request observable for submitSignUp to compose and
     * subscribe.
     */
    static Observable<BizApiResponse<User>> requestSignUp(HashMap<String, String> signUpParams) {
        return EPassportApiClient.getInstance()
                .signUp(signUpParams);
    }

    /**
     * Called by SignUpV2Request. It returns the signUpV2 request observable.
     */
    static Observable<BizApiResponse<User>> requestSignUpV2(HashMap<String, String> signUpParams) {
        return EPassportApiClient.getInstance()
                .signUpV2(signUpParams);
    }

    /**
     * Shared pipeline for password and SMS-code sign-up: request maps the body to an observable,
     * and the outcome goes to the view. A response without data hides progress and reports
     * nothing. An error is shown through handleThrowable and is then also passed to signUpFailure.
     */
    private void submitSignUp(HashMap<String, String> signUpParams, Func1<HashMap<String, String>, Observable<BizApiResponse<User>>> request) {
        Subscription subscription = request
                .call(signUpParams)
                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<User>>() {
                    @Override
                    public void call(BizApiResponse<User> response) {
                        view.showProgress(false);
                        if (response != null && response.getData() != null) {
                            view.signUpSuccess(response.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showProgress(false);
                        view.handleThrowable(throwable);
                        view.signUpFailure(throwable);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Registers with only phone, intercode and SMS code through mobileSignUp. It handles success
     * and failure exactly as submitSignUp does, but builds its own pipeline.
     */
    @Override
    public void signUpByMobile(String cellPhone, String interCode, String smsCode) {
        signUpParams = new HashMap<>();
        signUpParams.put("mobile", cellPhone);
        signUpParams.put("intercode", interCode);
        signUpParams.put("sms_code", smsCode);
        signUpParams.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        Subscription subscription = EPassportApiClient.getInstance()
                .mobileSignUp(signUpParams)
                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<User>>() {
                    @Override
                    public void call(BizApiResponse<User> response) {
                        view.showProgress(false);
                        if (response != null && response.getData() != null) {
                            view.signUpSuccess(response.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showProgress(false);
                        view.handleThrowable(throwable);
                        view.signUpFailure(throwable);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes every pending request and removes it from the composite. The
        // composite stays usable, so the presenter can still start new requests afterwards.
        subscriptions.clear();
    }

}
