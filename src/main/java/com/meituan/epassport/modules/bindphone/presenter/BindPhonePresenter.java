/*
 * Drives the phone-binding screen through RxJava request chains that report their results back to
 * the view. sendRetrieveCode asks for an SMS code and, when the result is 1, starts a local
 * countdown. verifySms checks the code and binds the phone; on errors it can retry with a captcha,
 * or force the bind after server code 1018 once the view confirms. Request parameters live in two
 * reusable maps that the entry methods fill and that the retry and bind callbacks read later. Both
 * request subscriptions go into one CompositeSubscription, which unSubscribe clears.
 */
package com.meituan.epassport.modules.bindphone.presenter;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.bindphone.BindPhoneContract;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.StringUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class BindPhonePresenter implements BindPhoneContract.Presenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;

    /**
     * Receives every UI callback; the subscribers below run after observeOn(mainScheduler), so
     * their view calls happen on the main scheduler.
     */
    private BindPhoneContract.View mView;
    private SchedulerProvider mSchedulerProvider;
    /**
     * Holds the subscriptions of sendRetrieveCode and verifySms so unSubscribe can cancel requests
     * still in flight.
     */
    private CompositeSubscription mSubscriptions;
    /**
     * Reused by every sendRetrieveCode call and mutated again by its captcha retry, so a retry
     * resends the same mobile and part_type with the captcha fields added.
     */
    private HashMap<String, String> mRetrieveCodeMap = new HashMap<>();
    /**
     * Filled by verifySms and read later by handleVerifySmsResult, the captcha callbacks, the
     * forced bind and the success callback; a new verifySms call overwrites what a pending chain
     * would read.
     */
    private HashMap<String, String> mVerifySmsMap = new HashMap<>();

    static {
        b.a("7e81972f140ce963db458d8186f864f3");
    }

    public BindPhonePresenter(BindPhoneContract.View view,
                              SchedulerProvider schedulerProvider) {
        mView = view;
        mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
    }

    /**
     * Marks the code as sent, disables the button, then reports a countdown from 60 down to 0 on
     * the main scheduler; nothing here re-enables the button.
     */
    private void countdown() {
        mView.smsAlreadySend();
        mView.setBtnEnabled(false);
        // The first tick arrives after 2 seconds with value 0, so it maps to 60; ticks follow
        // every second (59, 58 ...), and 0 arrives roughly 62 seconds after the call.
        Observable.interval(2, 1, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        //倒计时60秒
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
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        mView.countdown(integer);
                    }
                });
    }


    @Override
    public void sendRetrieveCode(RetrieveInfo retrieveInfo) {
        // Clearing first drops captcha_v_token and captcha_code left over from an earlier captcha
        // retry.
        mRetrieveCodeMap.clear();
        mRetrieveCodeMap.put("mobile", retrieveInfo.getMobile());
        mRetrieveCodeMap.put("verify_event", "6");
        mRetrieveCodeMap.put("part_type", retrieveInfo.getPartType() + "");
        mRetrieveCodeMap.put("intercode", retrieveInfo.getIntercode() + "");
        // appendParams hands its callback a fingerprint and a token; both are written into the
        // global AccountParams before the SMS request is built.
        Subscription s = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String fingerPrint, String tkn) {
                AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fingerPrint);
                params.setUuid(tkn);
                return ApiHelper.getInstance()
                        .sendSmsCode(mRetrieveCodeMap);
            }
        })
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 1, new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                            @Override
                            public Observable<BizApiResponse<PhoneResult>> call(String captchaCode, String captchaCodeToken) {
                                //captchaCode验证并返回的sessionToken
                                mRetrieveCodeMap.put("captcha_v_token", captchaCodeToken);
                                //验证码
                                mRetrieveCodeMap.put("captcha_code", captchaCode);
                                return ApiHelper.getInstance()
                                        .sendSmsCode(mRetrieveCodeMap)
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
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mView.showProgress(false);
                        // Only a response with data whose result is 1 starts the countdown; any
                        // other result just hides the progress.
                        if (response.getData() != null &&
                                response.getData().result == 1) {
                            //短信发送成功
                            countdown();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors not recovered by the captcha step end here and are shown through
                        // BizErrorHelper.
                        mView.showProgress(false);
                        BizErrorHelper.handleThrowable(mView, throwable);
                    }
                });
        mSubscriptions.add(s);
    }

    @Override
    public void verifySms(MobileLoginInfo loginInfo) {
        mVerifySmsMap.clear();
        // Mobile and SMS code must be non-null, because toString() is called on them directly.
        mVerifySmsMap.put("mobile", loginInfo.getMobile().toString());
        mVerifySmsMap.put("verify_event", "6");
        mVerifySmsMap.put("sms_code", loginInfo.getSmsCode().toString());
        mVerifySmsMap.put("intercode", loginInfo.getInterCode() + "");
        mVerifySmsMap.put("part_type", loginInfo.getPartType() + "");
        Subscription s = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String fingerPrint, String tkn) {
                //更新AccountGlobal中的uuid和fingerPint
                AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fingerPrint);
                params.setUuid(tkn);
                Observable<BizApiResponse<PhoneResult>> options = ApiHelper.getInstance()
                        .verifySmsCode(mVerifySmsMap);
                // The bind request runs inside the same chain: handleVerifySmsResult turns a
                // passed verification into a bindMobile call, so the subscriber below sees the
                // bind result, not the verify result.
                return options.flatMap(new Func1<BizApiResponse<PhoneResult>,
                        Observable<BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<BizApiResponse<PhoneResult>> call(BizApiResponse<PhoneResult> response) {
                        return handleVerifySmsResult(response);
                    }
                });
            }
        })
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 1, new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                            @Override
                            public Observable<BizApiResponse<PhoneResult>> call(String captchaCode, String captchaCodeToken) {
                                //验证码通过后以非强制方式绑定
                                HashMap<String, String> bindPhoneMap = new HashMap<>();
                                bindPhoneMap.put("forcebind", "0");
                                bindPhoneMap.put("mobile", mVerifySmsMap.get("mobile"));
                                bindPhoneMap.put("intercode", mVerifySmsMap.get("intercode"));
                                bindPhoneMap.put("captcha_v_token", captchaCodeToken);
                                bindPhoneMap.put("captcha_code", captchaCode);
                                return ApiHelper.getInstance()
                                        .bindMobile(bindPhoneMap)
                                        .compose(RxTransformer.<PhoneResult>handleResumeResult())
                                        .subscribeOn(mSchedulerProvider.ioScheduler());
                            }
                        });
                    }
                })
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        //1018手机号已被其他美团账号绑定，是否强制绑定
                        //展示dialog fragment
                        if (throwable instanceof ServerException) {
                            ServerException serverException = (ServerException) throwable;
                            if (serverException.code == 1018) {
                                //展示dialogFragement
                                mView.showBindDialogFragment(serverException.message);
                                // The chain now waits for the view's Observable; each emission
                                // sends a bind with forcebind 1, without the captcha fields, and
                                // the result flows to the same subscriber as a normal bind.
                                return mView.publishBindObservable().flatMap(new Func1<Void, Observable<BizApiResponse<PhoneResult>>>() {
                                    @Override
                                    public Observable<BizApiResponse<PhoneResult>> call(Void aVoid) {
                                        HashMap<String, String> bindPhoneMap = new HashMap<>();
                                        bindPhoneMap.put("forcebind", "1");
                                        bindPhoneMap.put("mobile", mVerifySmsMap.get("mobile"));
                                        bindPhoneMap.put("intercode", mVerifySmsMap.get("intercode"));
                                        return ApiHelper.getInstance()
                                                .bindMobile(bindPhoneMap)
                                                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                                                .subscribeOn(mSchedulerProvider.ioScheduler());
                                    }
                                });
                            }
                        }
                        // Any error other than a ServerException with code 1018 passes through to
                        // the error callback unchanged.
                        return Observable.error(throwable);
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
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mView.showProgress(false);
                        if (response != null && response.getData() != null && response.getData().result == 1) {
                            // The view receives intercode and mobile joined with no separator; for
                            // intercode "86" and mobile "5550100" it gets "865550100".
                            mView.bindSuccess(mVerifySmsMap.get("intercode") + mVerifySmsMap.get("mobile"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every error that reaches here is both shown through BizErrorHelper and
                        // reported through bindFailure.
                        mView.showProgress(false);
                        BizErrorHelper.handleThrowable(mView, throwable);
                        mView.bindFailure(throwable);
                    }
                });
        mSubscriptions.add(s);
    }

    /**
     * Maps a verify response to the next step: when verification succeeds with result 1, a
     * non-forced bind; when it succeeds with any other result, an error carrying the localized
     * validate-failure text; when it fails, a captcha retry.
     */
    private Observable<BizApiResponse<PhoneResult>> handleVerifySmsResult(BizApiResponse<PhoneResult> response) {
        if (response.isSuccess()) {
            //验证码验证通过，根据result=1绑定手机，否则返回验证失败
            if (response.getData().getResult() == 1) {
                HashMap<String, String> bindPhoneMap = new HashMap<>();
                bindPhoneMap.put("forcebind", "0");
                bindPhoneMap.put("mobile", mVerifySmsMap.get("mobile"));
                bindPhoneMap.put("intercode", mVerifySmsMap.get("intercode"));
                return ApiHelper.getInstance().bindMobile(bindPhoneMap);
            }
            return Observable.error(new Exception(StringUtils.getString(
                    com.dianping.dppos.R.string.epassport_phone_validate_failure)));
        }
        // The failed response's error code and message are wrapped in a ServerException so
        // captchaErrorResume can decide from them whether a captcha applies; the retry adds the
        // captcha fields to mVerifySmsMap and verifies again.
        return BizErrorHelper.captchaErrorResume(mView, new ServerException(response.getError().getCode(), response.getError().getMessage()), 1, new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String captchaCode, String captchaCodeToken) {
                mVerifySmsMap.put("captcha_v_token", captchaCodeToken);
                mVerifySmsMap.put("captcha_code", captchaCode);
                return ApiHelper.getInstance()
                        .verifySmsCode(mVerifySmsMap)
                        .flatMap(new Func1<BizApiResponse<PhoneResult>, Observable<BizApiResponse<PhoneResult>>>() {
                            @Override
                            public Observable<BizApiResponse<PhoneResult>> call(BizApiResponse<PhoneResult> response) {
                                if (response.isSuccess()) {
                                    //验证码验证通过，根据result=1绑定手机，否则返回验证失败
                                    if (response.getData().getResult() == 1) {
                                        HashMap<String, String> bindPhoneMap = new HashMap<>();
                                        bindPhoneMap.put("forcebind", "0");
                                        bindPhoneMap.put("mobile", mVerifySmsMap.get("mobile"));
                                        bindPhoneMap.put("intercode", mVerifySmsMap.get("intercode"));
                                        return ApiHelper.getInstance().bindMobile(bindPhoneMap);
                                    }
                                    return Observable.error(new Exception(StringUtils.getString(
                                            com.dianping.dppos.R.string.epassport_phone_validate_failure)));
                                }
                                // A second verify failure is not retried with a captcha here; it
                                // leaves as a ServerException and reaches the onErrorResumeNext
                                // steps in verifySms.
                                return Observable.error(new ServerException(response.getError().getCode(), response.getError().getMessage()));
                            }
                        });
            }
        });
    }

    @Override
    public void unSubscribe() {
        // clear() cancels every tracked subscription but leaves the composite usable, so the
        // presenter can still start new requests afterwards.
        mSubscriptions.clear();
    }
}
