/*
 * Drives three login actions for a LoginContract.View: account-and-password login, mobile login
 * with an SMS code, and sending that SMS code. Each call refills its own parameter map and lets
 * ObservableUtil.appendParams supply fp and uuid, which are written to the shared AccountParams.
 * It then sends the map through mEPassportApi on the io scheduler and reports back on the main
 * scheduler. On error, BizErrorHelper.captchaErrorResume may retry with captcha fields added to
 * the same map. Request subscriptions are collected in mSubscriptions, and mEPassportApi must be
 * set before any action runs.
 */
package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.modules.login.LoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * 该类已废弃
 */
@Deprecated
public class LoginPresenter implements LoginContract.Presenter {
    /**
     * Assigned by LoginPresenter_MembersInjector when the two-argument constructor is used; the
     * three-argument constructor sets it directly. Every request reads it, so it must be non-null
     * by then.
     */
    @Inject
    EPassportApi mEPassportApi;
    private LoginContract.View mView;
    private SchedulerProvider mSchedulerProvider;
    private CompositeSubscription mSubscriptions;
    /**
     * One map per action, reused across calls. Each action clears its map before filling it. A
     * captcha retry adds captcha_v_token and captcha_code to that same map, so the retry resends
     * the original fields, and the captcha keys stay until the next clear.
     */
    private Map<String, String> mAccountLoginMap = new HashMap<>();
    private Map<String, String> mMobileLoginMap = new HashMap<>();
    private Map<String, String> mRetrieveCodeMap = new HashMap<>();

    /**
     * Leaves mEPassportApi unset; member injection must run before any action is called.
     */
    public LoginPresenter(LoginContract.View view, SchedulerProvider schedulerProvider) {
        mView = view;
        mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
    }

    /**
     * For callers that supply the API object directly instead of through injection.
     */
    public LoginPresenter(LoginContract.View view, EPassportApi ePassportApi, SchedulerProvider schedulerProvider) {
        mView = view;
        mEPassportApi = ePassportApi;
        mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void doLoginWithAccount(final AccountLoginInfo accountLoginInfo) {
        // Clearing drops captcha keys left by an earlier retry, so a new attempt starts without a
        // stale captcha.
        mAccountLoginMap.clear();
        // getLogin() and getPassword() must be non-null, since toString() is called on them.
        mAccountLoginMap.put("login", accountLoginInfo.getLogin().toString());
        mAccountLoginMap.put("password", accountLoginInfo.getPassword().toString());
        // Appending an empty string turns the value into text; a null reference would be sent as
        // the text null rather than failing.
        mAccountLoginMap.put("part_type", accountLoginInfo.getPartType() + "");
        mAccountLoginMap.put("part_key", accountLoginInfo.getPartKey() + "");

        // appendParams calls this function with fp and uuid. They are stored on the global
        // AccountParams before the request is made, and the observable returned here is the login
        // request itself.
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
            @Override
            public Observable<BizApiResponse<User>> call(String fp, String uuid) {
                AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fp);
                params.setUuid(uuid);
                return mEPassportApi.loginWithAccount(mAccountLoginMap);
            }
        }).compose(RxTransformer.<User>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                    // This handler runs on the main scheduler set just above, so it may touch the
                    // view. captchaErrorResume receives the view, the error and 1, where the two
                    // mobile actions pass 2. The observable it returns replaces the failed one, so
                    // either the retried result or an error reaches the subscribe callbacks.
                    @Override
                    public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        mView.showProgress(false);
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 1, new Func2<String, String, Observable<BizApiResponse<User>>>() {
                            @Override
                            public Observable<BizApiResponse<User>> call(String captchaCode, String captchaToken) {
                                // The retry resends the whole map, now with captcha fields, on the
                                // io scheduler. Its outcome goes through the same
                                // handleResumeResult step and is moved back to the main scheduler
                                // by the observeOn below.
                                mAccountLoginMap.put("captcha_v_token", captchaToken);
                                mAccountLoginMap.put("captcha_code", captchaCode);
                                return mEPassportApi.loginWithAccount(mAccountLoginMap).compose(RxTransformer.<User>handleResumeResult())
                                        .subscribeOn(mSchedulerProvider.ioScheduler());
                            }
                        });
                    }
                })
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(new Action0() {
                    // Because it sits below subscribeOn, this runs on the thread that subscribes,
                    // which is the caller of doLoginWithAccount, so progress shows before the
                    // request starts.
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<User>>() {
                               @Override
                               public void call(BizApiResponse<User> bizApiResponse) {
                                   // getData() must return a user here, since its methods are
                                   // called without a null check. The account and history entry
                                   // are saved first. Then a weak password sends the user to
                                   // change it instead of reporting login success.
                                   mView.showProgress(false);
                                   final User user = bizApiResponse.getData();
                                   mView.saveAccountInfo(user);
                                   mView.saveAccountToHistory(user.getLogin());
                                   if (user.isWeakPassword()) {
                                       mView.redirectToChangePwd();
                                   } else {
                                       mView.loginSuccess(user);
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.showProgress(false);
                                // Only a ServerException can carry the code checked below. Its
                                // masked mobile and the login, password and part_key still held in
                                // the map are handed to the verify screen.
                                if (throwable instanceof ServerException) {
                                    ServerException exception = (ServerException) throwable;
                                    // 2002: the server asks for an extra SMS verification
                                    if (exception.code == 2002) {
                                        mView.startSmsVerifyActivity(mAccountLoginMap.get("login"),
                                                mAccountLoginMap.get("password"),
                                                exception.getMaskMobile(),
                                                mAccountLoginMap.get("part_key")
                                        );
                                        // Returning skips handleThrowable and loginFailure, so
                                        // this case is not reported as a failed login.
                                        return;
                                    }
                                }
                                // Every other error gets the shared error handling first, then
                                // loginFailure.
                                BizErrorHelper.handleThrowable(mView, throwable);
                                mView.loginFailure(throwable);
                            }
                        });

        // Tracked so that unSubscribe can cancel a request still in flight.
        mSubscriptions.add(subscription);
    }

    @Override
    public void doLoginWithMobile(final MobileLoginInfo mobileLoginInfo) {
        // Same pipeline as doLoginWithAccount, but with mobile, sms_code and intercode fields,
        // captcha type 2 and no part_key.
        mMobileLoginMap.clear();
        mMobileLoginMap.put("mobile", mobileLoginInfo.getMobile().toString());
        mMobileLoginMap.put("sms_code", mobileLoginInfo.getSmsCode().toString());
        mMobileLoginMap.put("intercode", mobileLoginInfo.getInterCode() + "");
        mMobileLoginMap.put("part_type", mobileLoginInfo.getPartType() + "");
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
            @Override
            public Observable<BizApiResponse<User>> call(String fp, String uuid) {
                AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fp);
                params.setUuid(uuid);
                return mEPassportApi.loginWithMobile(mMobileLoginMap);
            }
        }).compose(RxTransformer.<User>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        mView.showProgress(false);
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 2, new Func2<String, String, Observable<BizApiResponse<User>>>() {
                            @Override
                            public Observable<BizApiResponse<User>> call(String captchaCode, String captchaToken) {
                                mMobileLoginMap.put("captcha_v_token", captchaToken);
                                mMobileLoginMap.put("captcha_code", captchaCode);
                                return mEPassportApi.loginWithMobile(mMobileLoginMap).compose(RxTransformer.<User>handleResumeResult())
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
                })
                .subscribe(new Action1<BizApiResponse<User>>() {
                               @Override
                               public void call(BizApiResponse<User> bizApiResponse) {
                                   mView.showProgress(false);
                                   final User user = bizApiResponse.getData();
                                   // Unlike the account flow, no login is added to history.
                                   mView.saveAccountInfo(user);
                                   if (user.isWeakPassword()) {
                                       mView.redirectToChangePwd();
                                   } else {
                                       mView.loginSuccess(user);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // No special SMS-verification branch here; every error is reported
                                // as a login failure.
                                mView.showProgress(false);
                                BizErrorHelper.handleThrowable(mView, throwable);
                                mView.loginFailure(throwable);
                            }
                        });

        mSubscriptions.add(subscription);
    }

    @Override
    public void sendRetrieveCode(final RetrieveInfo retrieveInfo) {
        // getMobile() is put as is, without a toString() call.
        mRetrieveCodeMap.clear();
        mRetrieveCodeMap.put("mobile", retrieveInfo.getMobile());
        mRetrieveCodeMap.put("part_type", retrieveInfo.getPartType() + "");
        mRetrieveCodeMap.put("intercode", retrieveInfo.getIntercode() + "");
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<SendSmsResult>>>() {
            @Override
            public Observable<BizApiResponse<SendSmsResult>> call(String fp, String uuid) {
                AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fp);
                params.setUuid(uuid);
                return mEPassportApi.sendMobileLoginSms(mRetrieveCodeMap);
            }
        }).compose(RxTransformer.<SendSmsResult>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<SendSmsResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<SendSmsResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        // Uses captcha type 2, the same as mobile login.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 2, new Func2<String, String, Observable<BizApiResponse<SendSmsResult>>>() {
                            @Override
                            public Observable<BizApiResponse<SendSmsResult>> call(String captchaCode, String captchaToken) {
                                mRetrieveCodeMap.put("captcha_v_token", captchaToken);
                                mRetrieveCodeMap.put("captcha_code", captchaCode);
                                return mEPassportApi.sendMobileLoginSms(mRetrieveCodeMap).compose(RxTransformer.<SendSmsResult>handleResumeResult())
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
                })
                .subscribe(new Action1<BizApiResponse<SendSmsResult>>() {
                               @Override
                               public void call(BizApiResponse<SendSmsResult> sendSmsResultBizApiResponse) {
                                   mView.showProgress(false);
                                   SendSmsResult result = sendSmsResultBizApiResponse.getData();
                                   // The countdown starts only when data is present and
                                   // getResult() is 1; any other result just hides progress with
                                   // no message to the view.
                                   if (result != null && result.getResult() == 1) {
                                       countdown();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.showProgress(false);
                                BizErrorHelper.handleThrowable(mView, throwable);
                                // A failed send is reported through loginFailure as well.
                                mView.loginFailure(throwable);
                            }
                        });

        mSubscriptions.add(subscription);
    }

    /**
     * Tells the view the SMS was sent, then counts down on a timer. interval emits 0, 1, 2 ...
     * first after 2 seconds and then every second, and 60 minus the tick gives 60, 59 ... .
     * takeUntil still emits the value that matches, so tick 60, at about 62 seconds, delivers 0
     * and then completes; the view gets 61 values. onBackpressureDrop discards ticks if the
     * main-thread consumer falls behind.
     */
    private void countdown() {
        mView.smsAlreadySend();
        Observable.interval(2, 1, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return 60 - aLong.intValue();
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        return integer == 0;
                    }
                })
                .onBackpressureDrop()
                .observeOn(mSchedulerProvider.mainScheduler())
                .subscribe(
                        new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                mView.countdown(integer);
                            }
                        });
    }

    @Override
    public void unSubscribe() {
        // clear() unsubscribes every tracked request but, unlike unsubscribe(), keeps the
        // CompositeSubscription usable, so new actions can be started afterwards.
        mSubscriptions.clear();
    }
}
