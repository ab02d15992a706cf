/*
 * Drives the sign-up screens: each method fills a parameter map, runs the matching network request
 * on the io scheduler, and reports progress, success or errors to the view on the main scheduler.
 * mSmsCode lives as long as the presenter, so sendSmsCode and verifySmsCode leave the phone and
 * country code there for signUp(email, pwd) to copy. Every request's Subscription is added to one
 * CompositeSubscription, which unSubscribe clears.
 */
package com.meituan.epassport.modules.signup.presenter;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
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

public class SignUpPresenter implements SignUpContract.Presenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;

    private SignUpContract.SignUpView mView;
    private SchedulerProvider mSchedulerProvider;
    private CompositeSubscription mSubscriptions;
    /**
     * Shared request map for sending and verifying SMS codes; values written by one call stay for
     * the next.
     */
    private HashMap<String, String> mSmsCode;
    /**
     * Body of the latest sign-up request; replaced or cleared by each sign-up method.
     */
    private HashMap<String, String> mSignUp;

    static {
        b.a("257d34acfa96d92a1f593538d08049cc");
    }

    public SignUpPresenter(SignUpContract.SignUpView view, SchedulerProvider schedulerProvider) {
        mView = view;
        mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
        mSmsCode = new HashMap<>();
        // Fixed at construction and sent with every SMS request; the same 5 is passed to
        // captchaErrorResume.
        mSmsCode.put("verify_event", "5");
        // Part type is read once here, so later changes to the account params are not seen by SMS
        // requests.
        mSmsCode.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
    }

    @Override
    public void sendSmsCode(String phone, String internationalCode) {
        // put overwrites earlier values, but keys added by earlier calls, such as sms_code or the
        // captcha fields, stay in the map and are sent too.
        mSmsCode.put("mobile", phone);
        mSmsCode.put("intercode", internationalCode);
        // appendParams hands over a fingerprint and uuid, which are stored on the global account
        // params before the request starts; the request body itself is only mSmsCode.
        Subscription subscription = ObservableUtil
                .appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<BizApiResponse<PhoneResult>> call(String fingerPrint, String uuid) {
                        AccountParams accountInfo = AccountGlobal.INSTANCE.getAccountParams();
                        accountInfo.setFingerPrint(fingerPrint);
                        accountInfo.setUuid(uuid);
                        return ApiHelper.getInstance().sendSmsCode(mSmsCode);
                    }
                })
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 5,
                                new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                                    @Override
                                    public Observable<BizApiResponse<PhoneResult>> call(String vCode, String vToken) {
                                        // The captcha token and code are kept in mSmsCode, so
                                        // later sends carry them as well.
                                        mSmsCode.put("captcha_v_token", vToken);
                                        mSmsCode.put("captcha_code", vCode);
                                        return ApiHelper.getInstance().sendSmsCode(mSmsCode)
                                                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                                                .subscribeOn(mSchedulerProvider.ioScheduler());
                                    }
                                });
                    }
                })
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                }).subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> result) {
                        mView.showProgress(false);
                        // Only data.result == 1 counts as sent; any other response just hides the
                        // progress with no message.
                        if (result != null && result.getData() != null && result.getData().result == 1) {
                            mView.countdownMsgCode();
                            mView.showToast(R.string.epassport_send_sms_success);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        mView.handleThrowable(throwable);
                    }
                });
        // Tracked so unSubscribe can cancel the request if the view goes away.
        mSubscriptions.add(subscription);
    }

    @Override
    public void verifySmsCode(String smsCode, String phone, String internationalCode) {
        // The code is added to the same shared map, so phone, country code and any captcha fields
        // from the send step go along with it.
        mSmsCode.put("mobile", phone);
        mSmsCode.put("sms_code", smsCode);
        mSmsCode.put("intercode", internationalCode);
        Subscription subscription = ApiHelper.getInstance().verifySmsCode(mSmsCode)
                .compose(RxTransformer.<PhoneResult>handleResumeResult()).subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                }).subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> result) {
                        mView.showProgress(false);
                        // As when sending, data.result must be 1 before the view moves to the next
                        // page.
                        if (result != null && result.getData() != null && result.getData().result == 1) {
                            mView.showToast(R.string.epassport_mobile_verify_success);
                            mView.showNextPager();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        mView.handleThrowable(throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void signUp(String email, String pwd) {
        // Mobile and intercode are copied from mSmsCode, so this expects an earlier sendSmsCode or
        // verifySmsCode; without one both values are null.
        mSignUp = new HashMap<>();
        mSignUp.put("login", email);
        mSignUp.put("password", pwd);
        mSignUp.put("mobile", mSmsCode.get("mobile"));
        mSignUp.put("intercode", mSmsCode.get("intercode"));
        mSignUp.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        // Only the endpoint differs between the two sign-up flows; the shared private signUp
        // handles threading and view updates.
        Func1<HashMap<String, String>, Observable<BizApiResponse<User>>> func = map -> ApiHelper.getInstance().signUp(map);
        signUp(mSignUp, func);
    }

    @Override
    public void signUp(String countryCode, String phone, String verifyCode, String pwd) {
        // The existing map is cleared and refilled rather than replaced, so no key from an earlier
        // sign-up remains.
        if (mSignUp != null) {
            mSignUp.clear();
        } else {
            mSignUp = new HashMap<>();
        }
        // The phone number serves as both login and mobile, and the SMS code is sent in the same
        // request; nothing is read from mSmsCode.
        mSignUp.put("login", phone);
        mSignUp.put("password", pwd);
        mSignUp.put("mobile", phone);
        mSignUp.put("intercode", countryCode);
        mSignUp.put("sms_code", verifyCode);
        mSignUp.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        Func1<HashMap<String, String>, Observable<BizApiResponse<User>>> func = map -> ApiHelper.getInstance().signUpV2(map);
        signUp(mSignUp, func);
    }

    /**
     * Shared pipeline for both sign-up flows: func builds the request from map, and the result is
     * handled on the main thread.
     */
    private void signUp(HashMap<String, String> map, Func1<HashMap<String, String>, Observable<BizApiResponse<User>>> func) {
        Subscription subscription = func.call(map)
                .compose(RxTransformer.<User>handleResumeResult()).subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                }).subscribe(new Action1<BizApiResponse<User>>() {
                    @Override
                    public void call(BizApiResponse<User> userBaseResponse) {
                        mView.showProgress(false);
                        // A response with null data hides the progress but calls neither
                        // signUpSuccess nor signUpFailure.
                        if (userBaseResponse != null && userBaseResponse.getData() != null) {
                            mView.signUpSuccess(userBaseResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors reach the view twice: handleThrowable for the generic error
                        // handling and signUpFailure for the sign-up flow itself.
                        mView.showProgress(false);
                        mView.handleThrowable(throwable);
                        mView.signUpFailure(throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void mobilesignUp(String phone, String internationalCode, String verifyCode) {
        // Registers with phone, country code and SMS code only, no password; success and error
        // handling match the private signUp.
        mSignUp = new HashMap<>();
        mSignUp.put("mobile", phone);
        mSignUp.put("intercode", internationalCode);
        mSignUp.put("sms_code", verifyCode);
        mSignUp.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");

        Subscription subscription = ApiHelper.getInstance().mobileSignUp(mSignUp)
                .compose(RxTransformer.<User>handleResumeResult()).subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                }).subscribe(new Action1<BizApiResponse<User>>() {
                    @Override
                    public void call(BizApiResponse<User> userBaseResponse) {
                        mView.showProgress(false);
                        if (userBaseResponse != null && userBaseResponse.getData() != null) {
                            mView.signUpSuccess(userBaseResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        mView.handleThrowable(throwable);
                        mView.signUpFailure(throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes every pending request but leaves the composite usable, so the
        // presenter can start new requests afterwards.
        mSubscriptions.clear();
    }
}
