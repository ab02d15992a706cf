/*
 * Drives an SMS-verified login screen with two request flows. One asks the server to send an SMS
 * code and, on success, runs a countdown the view displays. The other submits the login name,
 * token and SMS code, then routes the result by the view's behavior value. Each flow refills its
 * own reused parameter map, runs the call on the I/O scheduler and, on error, lets
 * BizErrorHelper.captchaErrorResume retry with captcha values written into that same map.
 * Subscriptions from both flows go into one CompositeSubscription that unSubscribe clears.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.SmsVerifyContract;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.plugins.datasource.DataSourcePlugins;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The view and scheduler provider are fixed for the presenter's life, and both request methods may
 * be called repeatedly because each call clears and refills its map.
 */
public class SmsVerifyPresenter implements SmsVerifyContract.Presenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;


    /**
     * sms send params
     */
    private HashMap<String, String> mSmsPassword = new HashMap<>();

    /**
     * account login params, also reused when resuming a captcha error
     */
    private Map<String, String> mAccountLoginMap = new HashMap<>();

    /**
     * Created once in the constructor; it collects the outer subscription of each request so
     * unSubscribe can cancel them together.
     */
    private CompositeSubscription mSubscriptions;
    private SchedulerProvider mSchedulerProvider;

    /**
     * For behaviors 1 and 2 this view is cast to FragmentActivity, so in those modes the view
     * object must be an activity.
     */
    SmsVerifyContract.SmsVerifyView mView;

    static {
        b.a("f98c768b8a157294999238132614fa1c");
    }

    public SmsVerifyPresenter(SmsVerifyContract.SmsVerifyView view, SchedulerProvider schedulerProvider) {
        mView = view;
        mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void sendSmsPassword(String userName, String partKey) {
        // The global part type is turned into a decimal string through + "", so a part type of 1
        // becomes "1", which is the one value that lets part_key be sent; the dynamic background
        // source defaults to an empty string.
        sendSmsPassword(userName, partKey, AccountGlobal.INSTANCE.getAccountParams().getPartType() + "", "");
    }

    @Override
    public void sendSmsPassword(String userName, String partKey, String partType, String dynamicBackgroundSource) {
        // Clearing first drops captcha_v_token and captcha_code left by an earlier captcha retry,
        // so a new send never carries stale captcha values.
        mSmsPassword.clear();
        mSmsPassword.put("login", userName);
        // part_key is only sent for part type "1"
        if (!TextUtils.isEmpty(partKey) && partType != null
                && partType.equals("1")) {
            // An empty or null partKey is left out even when the part type is "1".
            mSmsPassword.put("part_key", partKey);
        }
        // A null part type leaves the part_type key out entirely instead of storing null.
        if (partType != null) {
            mSmsPassword.put("part_type", partType);
        }
        // The same value, 8, is passed to captchaErrorResume below, so the SMS send and its
        // captcha retry use matching identifiers.
        mSmsPassword.put("verify_event", "8");
        mSmsPassword.put("dynamic_bg_source", dynamicBackgroundSource);

        Subscription subscription = ApiHelper.getInstance().sendSmsForPassword(mSmsPassword)
            .compose(RxTransformer.<PhoneResult>handleResumeResult())
            .observeOn(mSchedulerProvider.mainScheduler())
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                @Override
                public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                    // doOnSubscribe sits downstream of this resume step, so it does not fire again
                    // for the retried request; progress stays hidden while the captcha flow runs.
                    mView.showProgress(false);

                    return BizErrorHelper.captchaErrorResume(mView, throwable, 8, new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                        @Override
                        public Observable<BizApiResponse<PhoneResult>> call(String captchaCode, String token) {
                            // Captcha values are added to the same map, so the retry resends every
                            // original parameter plus these two; they stay in the map until the
                            // next call clears it.
                            mSmsPassword.put("captcha_v_token", token);
                            mSmsPassword.put("captcha_code", captchaCode);
                            // The error reaches this handler on the main thread because of the
                            // observeOn above, so the retry needs its own subscribeOn to keep the
                            // network call off the main thread.
                            return ApiHelper.getInstance().sendSmsForPassword(mSmsPassword)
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
                    // if send successfully, start counting down
                    if (response != null && response.getData() != null) {
                        PhoneResult data = response.getData();
                        // Only a result of 1 starts the countdown; any other value, or a null
                        // response or data, just hides progress and shows no error.
                        if (data.result == 1) {
                            countDown();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mView.showProgress(false);
                    // This is reached for errors that captchaErrorResume does not absorb,
                    // including a failed captcha retry.
                    BizErrorHelper.handleThrowable(mView, throwable);
                }
            });


        mSubscriptions.add(subscription);
    }


    @Override
    public void verifyAndLogin(String userName, String token, String smsCode, String partKey) {
        // The defaults work as in the SMS overload: the global part type is stringified and the
        // background source is empty.
        verifyAndLogin(userName, token, smsCode, partKey,
            AccountGlobal.INSTANCE.getAccountParams().getPartType() + "", "");
    }

    @Override
    public void verifyAndLogin(final String userName, final String token,
            final String smsCode, final String partKey, String partType, String dynamicBackgroundSource) {
        // Clearing removes captcha keys from a previous attempt, so only a captcha retry within
        // this call adds them back.
        mAccountLoginMap.clear();
        mAccountLoginMap.put("login", userName);
        mAccountLoginMap.put("password", token);
        mAccountLoginMap.put("sms_verify", "1");
        mAccountLoginMap.put("sms_code", smsCode);
        mAccountLoginMap.put("part_type", partType);
        // partType is dereferenced here, so callers must pass a non-null value; unlike the SMS
        // send, part_key is stored for "1" even when it is empty or null.
        if (partType.equals("1")) {
            mAccountLoginMap.put("part_key", partKey);
        }
        mAccountLoginMap.put("dynamic_bg_source", dynamicBackgroundSource);

        Subscription subscription = ApiHelper.getInstance().loginWithAccount(mAccountLoginMap)
            .compose(RxTransformer.<User>handleResumeResult())
            .observeOn(mSchedulerProvider.mainScheduler())
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                @Override
                public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                    mView.showProgress(false);
                    // resume captcha error
                    return BizErrorHelper.captchaErrorResume(mView, throwable, 1,
                        new Func2<String, String, Observable<BizApiResponse<User>>>() {
                            @Override
                            public Observable<BizApiResponse<User>> call(String captchaCode, String token) {
                                mAccountLoginMap.put("captcha_v_token", token);
                                mAccountLoginMap.put("captcha_code", captchaCode);
                                return ApiHelper.getInstance().loginWithAccount(mAccountLoginMap)
                                    .compose(RxTransformer.<User>handleResumeResult())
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
                public void call(final BizApiResponse<User> userBizApiResponse) {
                    mView.showProgress(false);
                    // getBehavior is read when the response arrives, not when the request starts;
                    // behavior values other than 0, 1 or 2 only hide progress.
                    switch (mView.getBehavior()) {
                        /*正常登录*/
                        case 0:
                            mView.loginSuccess(userBizApiResponse.getData());
                            break;
                        /*校验当前登录用户*/
                        case 1:
                            EpassportPlugins.getInstance()
                                .getEpassportVerifyUserHook()
                                .onAccountVerifySuccess((FragmentActivity) mView, userBizApiResponse.getData());
                            break;
                        case 2:
                            // Behavior 2 runs addAccount on Schedulers.io and reports on the main
                            // thread; this inner subscription is not added to mSubscriptions, so
                            // unSubscribe does not cancel it.
                            Observable.create(new Observable.OnSubscribe<Boolean>() {
                                @Override
                                public void call(Subscriber<? super Boolean> subscriber) {
                                    subscriber.onNext(DataSourcePlugins.getInstance()
                                        .addAccount(userBizApiResponse.getData()));
                                    subscriber.onCompleted();
                                }
                            }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Boolean>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // An exception from addAccount is handled as a false
                                        // result, so the user sees the failure toast instead of
                                        // nothing.
                                        onNext(false);
                                    }

                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        FragmentActivity activity = (FragmentActivity) mView;
                                        // On success the activity finishes after the toast; on
                                        // failure it stays open so the user can try again.
                                        if (aBoolean) {
                                            ToastUtils.show(activity, StringUtils
                                                .getString(R.string.epassport_register_add_account_success));
                                            activity.finish();
                                        } else {
                                            ToastUtils.show(activity, StringUtils
                                                .getString(R.string.epassport_register_add_account_failure));
                                        }
                                    }
                                });
                            break;
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mView.showProgress(false);
                    // The generic error handling runs first for every behavior, and then the
                    // behavior-specific callback runs; behavior 2 also shows a failure toast.
                    BizErrorHelper.handleThrowable(mView, throwable);
                    switch (mView.getBehavior()) {
                        /*正常登录*/
                        case 0:
                            mView.loginFailed(throwable);
                            break;
                        /*校验当前登录用户*/
                        case 1:
                            EpassportPlugins.getInstance()
                                .getEpassportVerifyUserHook()
                                .onAccountVerifyFailure((FragmentActivity) mView, throwable);
                            break;
                        case 2:
                            ToastUtils.show((FragmentActivity) mView, (StringUtils
                                .getString(R.string.epassport_register_add_account_failure)));
                            break;
                    }
                }
            });
        mSubscriptions.add(subscription);
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes and removes the held subscriptions but leaves the composite usable,
        // so requests started after this call are still tracked.
        mSubscriptions.clear();
    }

    /**
     * 倒计时
     */
    private void countDown() {
        // rxCountDown reports through two callbacks: onStart tells the view the SMS was sent, and
        // onBeating passes the remaining seconds on each tick.
        ObservableUtil.rxCountDown(mSchedulerProvider, new ObservableUtil.CountDownListener() {
            @Override
            public void onStart() {
                mView.smsAlreadySend();
            }

            @Override
            public void onBeating(Integer seconds) {
                mView.countdown(seconds);
            }
        });
    }

}
