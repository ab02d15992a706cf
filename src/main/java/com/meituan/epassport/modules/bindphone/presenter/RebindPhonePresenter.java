/*
 * Runs the phone-rebinding flow: it sends and checks SMS codes for either the logged-in account's
 * number ("old") or a new number, and after a new number is verified it binds that number. Each
 * public call fills one of two shared parameter maps and starts an RxJava chain. The chain stores
 * device parameters on the global account params, runs the request on the io scheduler, offers a
 * captcha retry on failure and reports to the view on the main scheduler. A successful send starts
 * a countdown that ticks the view. Each request chain is kept in one CompositeSubscription so
 * unSubscribe can cancel pending requests.
 */
package com.meituan.epassport.modules.bindphone.presenter;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.bindphone.RebindPhoneContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.CountDownHandler;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.StringUtils;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class RebindPhonePresenter implements RebindPhoneContract.Presenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;


    private RebindPhoneContract.View mView;
    private SchedulerProvider mSchedulerProvider;
    private CompositeSubscription mSubscriptions;
    /**
     * Parameters for the current send request. sendSmsCode clears and refills it, and a captcha
     * retry adds captcha_v_token and captcha_code to it. The request builders read this field when
     * they run, so a later sendSmsCode call replaces the values that any still-pending captcha
     * retry will send.
     */
    private HashMap<String, String> mSendSmsCodeMap = new HashMap<>();
    /**
     * Parameters for the current verify request, managed like the send map. verifyNewSmsCode also
     * reads its mobile and intercode to build bind requests and the success callback's argument.
     */
    private HashMap<String, String> mVerifySmsCodeMap = new HashMap<>();

    static {
        b.a("ef33363a944368ff1333c46b9bbe050a");
    }

    /**
     * Creates the subscription container, so unSubscribe is usable at any point after
     * construction.
     */
    public RebindPhonePresenter(RebindPhoneContract.View view, SchedulerProvider schedulerProvider) {
        mView = view;
        mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void sendSmsCode(String mb, String interCode, final boolean isNew) {
        // Clearing first drops captcha_v_token and captcha_code left by an earlier captcha retry,
        // so a fresh send never carries stale captcha values.
        mSendSmsCodeMap.clear();
        mSendSmsCodeMap.put("verify_event", "6");
        // Concatenating with the empty string stores whatever getPartType returns as its string
        // form, because the map holds only strings.
        mSendSmsCodeMap.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        mSendSmsCodeMap.put("mobile", mb);
        mSendSmsCodeMap.put("intercode", interCode);
        // isNew picks the endpoint: true uses sendSmsCode and later counts down as new
        // (countdown(false)); false uses the logged-in account endpoint and counts down as old.
        if (isNew) {
            sendNewSmsCode();
        } else {
            sendOldSmsCode();
        }
    }

    @Override
    public void verifySmsCode(final String code, final String mb, final String interCode, final boolean isNew) {
        // Same reset as the send map: captcha keys from a previous verify retry are removed before
        // the new code is added.
        mVerifySmsCodeMap.clear();
        mVerifySmsCodeMap.put("verify_event", "6");
        mVerifySmsCodeMap.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        mVerifySmsCodeMap.put("mobile", mb);
        mVerifySmsCodeMap.put("sms_code", code);
        mVerifySmsCodeMap.put("intercode", interCode);
        // isNew true goes through verifyNewSmsCode, which also binds the number. false only
        // verifies the logged-in account's code.
        if (isNew) {
            verifyNewSmsCode();
        } else {
            verifyOldSmsCode();
        }
    }

    @Override
    public void unSubscribe() {
        // clear() unsubscribes every pending request but leaves the container usable, so later
        // send or verify calls can still add to it. The countdown is not in this container and is
        // not stopped here.
        mSubscriptions.clear();
    }

    private void sendOldSmsCode() {
        // appendParams passes two strings to this function, which stores them as finger print and
        // uuid on the global account params before the request is built. Each request therefore
        // overwrites those shared values.
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String fp, String uuid) {
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setFingerPrint(fp);
                accountParams.setUuid(uuid);
                return ApiHelper.getInstance().sendLoggedInAccountSmsCode(mSendSmsCodeMap);
            }
        })
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    // The observeOn just above moves error delivery to the main scheduler, so this
                    // handler can touch the view directly.
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        // The throwable, the view, the number 7 and a rebuild function are handed
                        // to captchaErrorResume. Whatever observable it returns replaces the
                        // failed one and feeds the subscriber below.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 7, new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                            @Override
                            public Observable<BizApiResponse<PhoneResult>> call(String cc, String cvt) {
                                // The captcha values go into the shared send map, so the retry
                                // sends the original mobile, intercode, part_type and verify_event
                                // plus the captcha.
                                mSendSmsCodeMap.put("captcha_v_token", cvt);
                                mSendSmsCodeMap.put("captcha_code", cc);
                                // The retry sets its own subscribeOn, because it is created after
                                // the chain has moved to the main thread. Without it, the request
                                // would be made on the main scheduler.
                                return ApiHelper.getInstance().sendLoggedInAccountSmsCode(mSendSmsCodeMap)
                                        .compose(RxTransformer.<PhoneResult>handleResumeResult())
                                        .subscribeOn(mSchedulerProvider.ioScheduler());
                            }
                        });
                    }
                })
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(new Action0() {
                    // Because doOnSubscribe sits after subscribeOn, it runs on the thread that
                    // calls subscribe. The progress indicator therefore shows before the work
                    // moves to the io scheduler.
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> response) {
                        mView.showProgress(false);
                        // Only a non-null response whose data has result 1 counts as sent. For
                        // example, result 0 just hides the progress and starts no countdown.
                        if (response == null || response.getData() == null ||
                                response.getData().getResult() != 1) {
                            return;
                        }
                        // true marks the old-number countdown, so onStart and the ticks go to the
                        // view's old-number callbacks.
                        countdown(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        // Errors not recovered by the captcha step end here, after the progress
                        // indicator is hidden.
                        BizErrorHelper.handleThrowable(mView, throwable);
                    }
                });
        // Registering the subscription lets unSubscribe cancel this request.
        mSubscriptions.add(subscription);
    }

    private void sendNewSmsCode() {
        // Mirrors sendOldSmsCode, but posts to the sendSmsCode endpoint for a number not yet on
        // the account and counts down as new.
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String fp, String uuid) {
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setFingerPrint(fp);
                accountParams.setUuid(uuid);
                return ApiHelper.getInstance().sendSmsCode(mSendSmsCodeMap);
            }
        })
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        // Same captcha resume as the old-number send, with the same number 7. Only
                        // the endpoint differs.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 7,
                                new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                                    @Override
                                    public Observable<BizApiResponse<PhoneResult>> call(String cc, String cvt) {
                                        mSendSmsCodeMap.put("captcha_v_token", cvt);
                                        mSendSmsCodeMap.put("captcha_code", cc);
                                        return ApiHelper.getInstance().sendSmsCode(mSendSmsCodeMap)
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
                        if (response == null || response.getData() == null ||
                                response.getData().getResult() != 1) {
                            return;
                        }
                        // false routes the countdown to newSmsAlreadySend and newCountDown.
                        countdown(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        BizErrorHelper.handleThrowable(mView, throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    private void verifyOldSmsCode() {
        // Checks the code sent to the logged-in account's number. Success only tells the view; no
        // bind request is made here.
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String fp, String uuid) {
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setFingerPrint(fp);
                accountParams.setUuid(uuid);
                return ApiHelper.getInstance().verifyLoggedInAccountSmsCode(mVerifySmsCodeMap);
            }
        })
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        // The verify flows pass 6 to captchaErrorResume instead of the 7 used by
                        // the send flows. The retry re-posts the verify map with the captcha
                        // values.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 6,
                                new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                                    @Override
                                    public Observable<BizApiResponse<PhoneResult>> call(String cc, String cvt) {
                                        mVerifySmsCodeMap.put("captcha_v_token", cvt);
                                        mVerifySmsCodeMap.put("captcha_code", cc);
                                        return ApiHelper.getInstance().verifyLoggedInAccountSmsCode(mVerifySmsCodeMap)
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
                        if (response == null || response.getData() == null ||
                                response.getData().getResult() != 1) {
                            return;
                        }
                        // Reached only when the result is 1. The view decides what comes next.
                        mView.verifyOldSmsSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        BizErrorHelper.handleThrowable(mView, throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    private void verifyNewSmsCode() {
        // Verifies the new number's code and then binds it, so the item reaching the subscriber is
        // the bind response rather than the verify response.
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String fp, String uuid) {
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setFingerPrint(fp);
                accountParams.setUuid(uuid);
                // flatMap hands the verify response to handleVerifySmsResult, which either returns
                // a bind request or an error observable.
                return ApiHelper.getInstance().verifySmsCode(mVerifySmsCodeMap)
                        .flatMap(new Func1<BizApiResponse<PhoneResult>, Observable<BizApiResponse<PhoneResult>>>() {
                            @Override
                            public Observable<BizApiResponse<PhoneResult>> call(BizApiResponse<PhoneResult> phoneResultBizApiResponse) {
                                return handleVerifySmsResult(phoneResultBizApiResponse);
                            }
                        });
            }
        })
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        // Errors reaching here include those from the verify, from
                        // handleVerifySmsResult and from the bind.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 6,
                                new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                                    @Override
                                    public Observable<BizApiResponse<PhoneResult>> call(String cc, String cvt) {
                                        // After a captcha, this path resumes with a bind request
                                        // built from the verify map's mobile and intercode, with
                                        // forcebind 0 and the captcha values.
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("forcebind", "0");
                                        params.put("mobile", mVerifySmsCodeMap.get("mobile"));
                                        params.put("intercode", mVerifySmsCodeMap.get("intercode"));
                                        params.put("captcha_v_token", cvt);
                                        params.put("captcha_code", cc);
                                        return ApiHelper.getInstance().bindMobile(params)
                                                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                                                .subscribeOn(mSchedulerProvider.ioScheduler());
                                    }
                                });
                    }
                })
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    // This second resume stage sees whatever the captcha stage passes on,
                    // including errors from the captcha-resumed bind. It runs on the main
                    // scheduler because of the observeOn just above.
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        if (throwable instanceof ServerException) {
                            ServerException exception = (ServerException) throwable;
                            // For a ServerException with code 1018, the server message is shown in
                            // the view's bind dialog. The chain then waits on
                            // publishBindObservable. Each emission sends a bind request with
                            // forcebind 1 using the verify map's mobile and intercode, and that
                            // response continues to the subscriber.
                            if (exception.code == 1018) {
                                mView.showBindDialogFragment(exception.message);
                                return mView.publishBindObservable()
                                        .flatMap(new Func1<Void, Observable<BizApiResponse<PhoneResult>>>() {
                                            @Override
                                            public Observable<BizApiResponse<PhoneResult>> call(Void aVoid) {
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("forcebind", "1");
                                                params.put("mobile", mVerifySmsCodeMap.get("mobile"));
                                                params.put("intercode", mVerifySmsCodeMap.get("intercode"));
                                                return ApiHelper.getInstance().bindMobile(params)
                                                        .compose(RxTransformer.<PhoneResult>handleResumeResult())
                                                        .subscribeOn(mSchedulerProvider.ioScheduler());
                                            }
                                        });
                            }
                        }
                        // Any other error, or a ServerException with another code, is passed on
                        // unchanged to the failure callback.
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
                        if (response == null || response.getData() == null ||
                                response.getData().getResult() != 1) {
                            return;
                        }
                        // The view gets intercode and mobile joined with no separator. For
                        // example, intercode "86" and mobile "12345678" give "8612345678".
                        mView.verifyNewSmsSuccess(mVerifySmsCodeMap.get("intercode") + mVerifySmsCodeMap.get("mobile"));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The view's failure hook runs first, then the same shared error handling
                        // the other flows use.
                        mView.verifyNewSmsFailure(throwable);
                        BizErrorHelper.handleThrowable(mView, throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Turns a verify response into the next step. A business failure goes through the captcha
     * resume. Success with result 1 becomes a bind request with forcebind 0. Success with any
     * other result becomes an error.
     */
    private Observable<BizApiResponse<PhoneResult>> handleVerifySmsResult(final BizApiResponse<PhoneResult> response) {
        // 业务错误
        if (!response.isSuccess()) {
            // The error code and message are wrapped in a ServerException, so the same
            // captchaErrorResume helper (here with number 1) can decide on a captcha and retry.
            return BizErrorHelper.captchaErrorResume(mView,
                    new ServerException(response.getError().getCode(),
                            response.getError().getMessage()), 1,
                    new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                        @Override
                        public Observable<BizApiResponse<PhoneResult>> call(String cc, String cvt) {
                            // The captcha values join the shared verify map, so the retried verify
                            // carries the same code, mobile and intercode.
                            mVerifySmsCodeMap.put("captcha_v_token", cvt);
                            mVerifySmsCodeMap.put("captcha_code", cc);
                            return ApiHelper.getInstance().verifySmsCode(mVerifySmsCodeMap)
                                    .flatMap(new Func1<BizApiResponse<PhoneResult>, Observable<BizApiResponse<PhoneResult>>>() {
                                        @Override
                                        public Observable<BizApiResponse<PhoneResult>> call(BizApiResponse<PhoneResult> response) {
                                            // The retried verify gets the same three-way handling
                                            // as the first attempt: bind on result 1, the
                                            // localized validation-failure message on another
                                            // result, and a ServerException on a business error.
                                            if (response.isSuccess()) {
                                                if (response.getData().getResult() == 1) {
                                                    HashMap<String, String> params = new HashMap<>();
                                                    params.put("forcebind", "0");
                                                    params.put("mobile", mVerifySmsCodeMap.get("mobile"));
                                                    params.put("intercode", mVerifySmsCodeMap.get("intercode"));
                                                    return ApiHelper.getInstance().bindMobile(params);
                                                } else {
                                                    // Wraps the localized validation-failure string in a
                                                    // plain Exception. The second resume stage in
                                                    // verifyNewSmsCode matches only ServerException, so
                                                    // this error goes on to the failure callback.
                                                    return Observable.error(new Exception(StringUtils.getString(com.dianping.dppos.R.string.epassport_phone_validate_failure)));
                                                }
                                            } else {
                                                return Observable.error(new ServerException(response.getError().getCode(),
                                                        response.getError().getMessage()));
                                            }
                                        }
                                    });
                        }
                    });
        }
        // Success with result 1 binds the verified number without forcing (forcebind 0). A 1018
        // reply from this bind is what the second resume stage in verifyNewSmsCode handles.
        if (response.getData().getResult() == 1) {
            HashMap<String, String> params = new HashMap<>();
            params.put("forcebind", "0");
            params.put("mobile", mVerifySmsCodeMap.get("mobile"));
            params.put("intercode", mVerifySmsCodeMap.get("intercode"));
            return ApiHelper.getInstance().bindMobile(params);
        } else {
            // A successful verify whose result is not 1 is turned into an error with the localized
            // validation-failure message.
            return Observable.error(new Exception(StringUtils.getString(com.dianping.dppos.R.string.epassport_phone_validate_failure)));
        }
    }

    /**
     * old selects which pair of view callbacks receives the start and the ticks. The countdown
     * runs on the shared CountDownHandler instance rather than in mSubscriptions.
     */
    private void countdown(final boolean old) {
        CountDownHandler.getInstance().execute(mSchedulerProvider, new CountDownHandler.CountDownListener() {
            @Override
            public void onStart() {
                if (old) {
                    // onStart tells the view which SMS was sent, so it can update the matching
                    // field.
                    mView.oldSmsAlreadySend();
                } else {
                    mView.newSmsAlreadySend();
                }
            }

            @Override
            public void onBeating(Integer seconds) {
                // Each tick hides the progress indicator again before passing on the remaining
                // seconds.
                mView.showProgress(false);
                if (old) {
                    mView.oldCountDown(seconds);
                } else {
                    mView.newCountDown(seconds);
                }
                // At zero seconds the shared handler is stopped, so no further ticks reach the
                // view.
                if (seconds == 0) {
                    CountDownHandler.getInstance().stop();
                }
            }
        });
    }
}
