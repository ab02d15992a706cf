/*
 * Runs the password-reset screens. It builds maps of request parameters, sends them through
 * ApiHelper on the IO scheduler and reports results to the view on the main scheduler. In the
 * account flow, the presenter fetches a masked mobile for a login, sends and verifies an SMS, then
 * resets with verify event "10". In the mobile flow, it sends and verifies an SMS code for a
 * mobile, lists that mobile's accounts, then resets with "11". The parameter maps are fields, so
 * each step reads values stored by earlier steps. Every subscription goes into one
 * CompositeSubscription, which unSubscribe clears.
 */
package com.meituan.epassport.modules.password.presenter;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.meituan.android.paladin.b;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.FindPasswordContract;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps one view for its whole life, and every callback calls that view directly on the main
 * scheduler. Clearing the subscriptions with unSubscribe is the only shown way to stop late
 * responses from reaching a view that is gone.
 */
public class FindPassWordPresenter implements FindPasswordContract.Presenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;


    private FindPasswordContract.View mView;
    private SchedulerProvider mSchedulerProvider;
    private CompositeSubscription mSubscriptions;
    /**
     * Parameters of the masked-mobile request. Each requestMaskMobile call builds a new map.
     * sendSmsPassword copies login and part_key out of it, so that method does nothing until a
     * lookup has run.
     */
    private HashMap<String, String> mMaskMobileMap;
    /**
     * Shared by the account-flow SMS send and verify requests. It is created lazily and never
     * cleared, so keys such as sms_code, request_code or response_code from an earlier call stay
     * in it for later requests.
     */
    private HashMap<String, String> mSmsPassword;
    /**
     * Shared by the mobile-flow send, verify and account-list requests. The list request therefore
     * carries whatever mobile and sms_code the verify step last stored.
     */
    private HashMap<String, String> mSmsCode;
    /**
     * Written by sendSmsPassword and read only after its send succeeds, to decide whether the view
     * moves to the next page.
     */
    private boolean isAutoSendSms = false;
    /**
     * mPartKey and mLogin identify the account that resetPassword resets. The setters fill them,
     * and a successful verifySmsPassword overwrites them from mSmsPassword.
     */
    private String mPartKey;
    private String mLogin;

    static {
        b.a("182fdf3550699ea4b61cb151593be4e7");
    }

    /**
     * The composite is created only here. unSubscribe clears it but keeps the same object, which
     * stays usable, so requests started after unSubscribe are still tracked.
     */
    public FindPassWordPresenter(FindPasswordContract.View view, SchedulerProvider schedulerProvider) {
        mView = view;
        mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
    }


    @Override
    public void setLogin(String login) {
        // Read only by resetPassword. verifySmsPassword replaces this value after a successful
        // check.
        mLogin = login;
    }

    @Override
    public void setPartKey(String partKey) {
        mPartKey = partKey;
    }

    /**
     * request masked mobile for sending sms
     * the param requestCode & responseCode is needed when Yoda verify successful
     */
    @Override
    public void requestMaskMobile(String partKey, String login) {
        // A new map on each call drops any request_code and response_code left from an earlier
        // verification, so a fresh lookup starts without them.
        mMaskMobileMap = new HashMap<String, String>();
        mMaskMobileMap.put("part_key", partKey);
        mMaskMobileMap.put("login", login);
        // Appending an empty string turns the part type into text; for example, 2 becomes "2".
        // Every map in this class builds part_type the same way.
        mMaskMobileMap.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        mMaskMobileMap.put("captcha_v_token", "");
        mMaskMobileMap.put("verify_event", "10");
        requestMaskMobileInternal();
    }

    /**
     * the subscribe of request mobile
     */
    private void requestMaskMobileInternal() {
        // The lambda receives fp and uu and stores them on the shared AccountParams before it
        // builds the request.
        Subscription subscription = ObservableUtil.appendParams((fp, uu) -> {
            AccountParams bizInitParams = AccountGlobal.INSTANCE.getAccountParams();
            bizInitParams.setFingerPrint(fp);
            bizInitParams.setUuid(uu);
            return ApiHelper.getInstance().getMaskMobileV2(mMaskMobileMap);
        }).compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(throwable -> {
                    // Only server errors are checked for extra verification. Network failures and
                    // other exceptions fall through to the error path below.
                    if (throwable instanceof ServerException) {
                        // Progress is hidden here because a stream that ends empty never reaches
                        // the success handler, which is the other place that hides it.
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder =
                                YodaVerificationProvider.isNeedYoda((ServerException)
                                        throwable);
                        // When verification is required, its callback stores the returned codes in
                        // mMaskMobileMap and calls this method again. That call subscribes a
                        // brand-new request and adds it to the composite.
                        if (builder.isNeedYoda()) {
                            builder.responseCallback
                                    (
                                            (requestCode, responseCode) -> {
                                                mMaskMobileMap.put("request_code", requestCode);
                                                mMaskMobileMap.put("response_code", responseCode);
                                                requestMaskMobileInternal();
                                                return null;
                                            }
                                    );
                            YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                            try {
                                // Opening the verification screen needs the view's activity. Any
                                // exception thrown while opening it becomes this stream's error.
                                YodaVerificationProvider.of(mView.getFragmentActivity(),
                                        yodaMessage);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                            // Ending empty means neither subscriber handler runs for this attempt;
                            // only the retry started from the callback reports a result.
                            return Observable.empty();
                        }
                    }
                    // An error that needs no Yoda check reaches the subscriber's error handler, so
                    // BizErrorHelper handles it. If opening Yoda throws, that exception is passed
                    // on instead of the server error.
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .subscribe(
                        loginInfoResponse -> {
                            mView.showProgress(false);
                            // If the response or its data is null, the view gets no mobile, does
                            // not move on, and no error is shown; progress is simply hidden.
                            if (loginInfoResponse != null && loginInfoResponse.getData() !=
                                    null) {
                                mView.getMaskPhoneSuccess(loginInfoResponse.getData());
                                mView.showNextPager();
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );
        // Adding to the composite lets unSubscribe cancel the request. Each verification retry
        // adds one more entry.
        mSubscriptions.add(subscription);
    }

    /**
     * send sms for password verification
     */
    @Override
    public void sendSmsPassword(boolean isAutoSendSms) {
        // Returns without effect if no masked-mobile lookup has run, because login and part_key
        // are copied from that lookup's map.
        if (mMaskMobileMap == null) {
            return;
        }
        // A verification retry of the send does not pass through here, so the value set by this
        // call is the one read when the retried send succeeds.
        this.isAutoSendSms = isAutoSendSms;
        // The map is reused across calls. Keys from earlier sends or verifies, such as sms_code,
        // stay next to the ones written below.
        if (mSmsPassword == null) {
            mSmsPassword = new HashMap<>();
        }
        mSmsPassword.put("part_type",
                AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        mSmsPassword.put("verify_event", "10");
        mSmsPassword.put("login", mMaskMobileMap.get("login"));
        mSmsPassword.put("part_key", mMaskMobileMap.get("part_key"));
        sendSmsPasswordInternal();
    }

    /**
     * send sms for account change
     */
    @Override
    public void sendSmsAccount(String partKey, String login) {
        // Unlike sendSmsPassword, login and part_key come from the arguments, so no masked-mobile
        // lookup has to run first.
        if (mSmsPassword == null) {
            mSmsPassword = new HashMap<>();
        }
        mSmsPassword.put("part_type",
                AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        mSmsPassword.put("verify_event", "10");
        mSmsPassword.put("login", login);
        mSmsPassword.put("part_key", partKey);
        // The first attempt passes true so progress shows when the request subscribes.
        sendSmsAccountInternal(partKey, login, true);
    }

    /**
     * Sends the account SMS. When the server reports result 1, it starts the countdown and then
     * looks up the masked mobile for the same part key and login. The isAutoSendSms parameter
     * hides the field of that name, so here it only controls whether progress shows on subscribe.
     */
    private void sendSmsAccountInternal(String partKey, String login, boolean isAutoSendSms) {
        Subscription subscription = ApiHelper.getInstance()
                .sendSmsForPasswordV2(mSmsPassword)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ServerException) {
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder =
                                YodaVerificationProvider.isNeedYoda((ServerException)
                                        throwable);
                        if (builder.isNeedYoda()) {
                            builder.responseCallback
                                    (
                                            (requestCode, responseCode) -> {
                                                mSmsPassword.put("request_code", requestCode);
                                                mSmsPassword.put("response_code", responseCode);
                                                // The retry passes false, so progress is not shown
                                                // again once the verification screen has been used.
                                                sendSmsAccountInternal(partKey, login, false);
                                                return null;
                                            }
                                    );
                            YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                            try {
                                mView.showProgress(false);
                                YodaVerificationProvider.of(mView.getFragmentActivity(),
                                        yodaMessage);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                            return Observable.empty();
                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(() -> {
                    mView.showProgress(isAutoSendSms);
                })
                .subscribe(
                        loginInfoResponse -> {
                            mView.showProgress(false);
                            // Success requires result to equal 1. Any other value, such as 0, only
                            // hides progress and reports nothing.
                            if (loginInfoResponse != null && loginInfoResponse.getData() != null && (loginInfoResponse.getData().result == 1)) {
                                mView.countdownSmsPassword();
                                // Chains into requestMaskMobile, which replaces mMaskMobileMap. On
                                // success it hands the masked mobile to the view and shows the
                                // next page.
                                requestMaskMobile(partKey, login);
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );
        mSubscriptions.add(subscription);
    }

    /**
     * Sends the account-flow SMS from mSmsPassword. Unlike the account-change variant, progress
     * always shows on subscribe, including for retries after verification.
     */
    private void sendSmsPasswordInternal() {
        Subscription subscription = ApiHelper.getInstance()
                .sendSmsForPasswordV2(mSmsPassword)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ServerException) {
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder =
                                YodaVerificationProvider.isNeedYoda((ServerException)
                                        throwable);
                        if (builder.isNeedYoda()) {
                            builder.responseCallback
                                    (
                                            (requestCode, responseCode) -> {

                                                mSmsPassword.put("request_code", requestCode);
                                                mSmsPassword.put("response_code", responseCode);
                                                sendSmsPasswordInternal();
                                                return null;
                                            }
                                    );
                            YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                            try {
                                mView.showProgress(false);
                                YodaVerificationProvider.of(mView.getFragmentActivity(),
                                        yodaMessage);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                            return Observable.empty();
                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(() -> {
                    mView.showProgress(true);
                })
                .subscribe(
                        loginInfoResponse -> {
                            mView.showProgress(false);
                            if (loginInfoResponse != null && loginInfoResponse.getData() != null && (loginInfoResponse.getData().result == 1)) {
                                mView.countdownSmsPassword();
                                // Reads the field, not a parameter. The view moves to the next
                                // page only when sendSmsPassword was last called with true;
                                // otherwise the send just restarts the countdown.
                                if (isAutoSendSms) {
                                    mView.showNextPager();
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );
        mSubscriptions.add(subscription);
    }

    /**
     * @param verifyCode : the verify sms code
     */
    @Override
    public void verifySmsPassword(String verifyCode) {
        // If no send has created the map, the verify request goes out carrying only sms_code.
        if (mSmsPassword == null) {
            mSmsPassword = new HashMap<>();
        }
        // The code is added to the map the send used, so the verify request also carries that
        // send's login, part_key, part_type and verify_event.
        mSmsPassword.put("sms_code", verifyCode);
        // This request has no verification retry. Every error, from the server or not, goes
        // straight to BizErrorHelper.
        Subscription subscription =
                ApiHelper.getInstance().verifySmsPassword(mSmsPassword)
                        .compose(RxTransformer.handleResumeResult())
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
                            public void call(BizApiResponse<PhoneResult> loginInfoResponse) {
                                mView.showProgress(false);
                                if (loginInfoResponse != null && loginInfoResponse.getData() != null && loginInfoResponse.getData().result == 1) {
                                    mView.showToast(R.string.epassport_mobile_verify_success);
                                    mView.showNextPager();
                                    // resetPasswordForAcc depends on this copy. Without a
                                    // successful verify, mLogin and mPartKey keep whatever the
                                    // setters last stored.
                                    mLogin = mSmsPassword.get("login");
                                    mPartKey = mSmsPassword.get("part_key");
                                }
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

    /**
     * reset the password in the account flow (verify event "10")
     */
    @Override
    public void resetPasswordForAcc(String password) {
        resetPassword(password, "10");
    }

    /**
     * reset the password in the mobile flow (verify event "11")
     */
    @Override
    public void resetPasswordForPhone(String password) {
        // Uses the same mLogin and mPartKey as the account flow. verifySmsCode does not set them,
        // so in the mobile flow only setLogin and setPartKey fill them.
        resetPassword(password, "11");
    }



    @Override
    public void sendSmsCode(String mobile, String countryCode) {
        if(mSmsCode == null) {
            mSmsCode = new HashMap<>();
        }
        // The map is kept between calls, so a later verifySmsCode adds its keys to these, and both
        // requests send verify_event "11".
        mSmsCode.put("verify_event", "11");
        mSmsCode.put("mobile", mobile);
        mSmsCode.put("inter_code", countryCode);
        mSmsCode.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        // Passes true so this first attempt shows progress; retries after verification pass false.
        sendSmsCodeInternal(true);
    }

    /**
     * Follows the same steps as requestMaskMobileInternal. The fingerprint and uuid are stored
     * before the request is built, and a server error that needs verification re-runs this method
     * with the returned codes in mSmsCode.
     */
    private void sendSmsCodeInternal(boolean showLoading) {
        Subscription subscription = ObservableUtil.appendParams((fp, uu) -> {
                    AccountParams bizInitParams = AccountGlobal.INSTANCE.getAccountParams();
                    bizInitParams.setFingerPrint(fp);
                    bizInitParams.setUuid(uu);
                    return ApiHelper.getInstance().sendSmsCodeV2(mSmsCode);
                })
                .compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.mainScheduler())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ServerException) {
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder =
                                YodaVerificationProvider.isNeedYoda((ServerException)
                                        throwable);
                        if (builder.isNeedYoda()) {
                            builder.responseCallback
                                    (
                                            (requestCode, responseCode) -> {
                                                mSmsCode.put("request_code", requestCode);
                                                mSmsCode.put("response_code", responseCode);
                                                sendSmsCodeInternal(false);
                                                return null;
                                            }
                                    );
                            YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                            try {
                                YodaVerificationProvider.of(mView.getFragmentActivity(),
                                        yodaMessage);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }
                            return Observable.empty();
                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(() -> {
                    // showLoading is true for the user's own send and false for a retry, so the
                    // indicator stays hidden after the verification screen.
                    mView.showProgress(showLoading);
                })
                .subscribe(
                        loginInfoResponse -> {
                            mView.showProgress(false);
                            if(loginInfoResponse!= null && loginInfoResponse.getData() != null
                                    && (loginInfoResponse.getData().result == 1)) {
                                // Only result 1 starts the code countdown; other results just hide
                                // progress.
                                mView.countdownSmsCode();
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );
        mSubscriptions.add(subscription);
    }

    /**
     * verify the sms code sent to the mobile, then fetch the accounts of that mobile
     */
    @Override
    public void verifySmsCode(String verifyCode, String mobile, String countryCode) {
        if(mSmsCode == null) {
            mSmsCode = new HashMap<>();
        }
        // Overwrites mobile and part_type in the shared map and adds sms_code. getAccountsByMobile
        // later sends this same map, so the list request carries every key set here.
        mSmsCode.put("mobile", mobile);
        mSmsCode.put("intercode", countryCode);
        mSmsCode.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        mSmsCode.put("sms_code", verifyCode);
        // No verification retry is attached; all errors go to BizErrorHelper.
        Subscription subscription =
                ApiHelper.getInstance().verifySmsCode(mSmsCode)
                        .compose(RxTransformer.handleResumeResult())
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
                            public void call(BizApiResponse<PhoneResult> loginInfoResponse) {
                                mView.showProgress(false);
                                if(loginInfoResponse!= null && loginInfoResponse.getData() != null
                                        && (loginInfoResponse.getData().result == 1)) {
                                    mView.showToast(R.string.epassport_mobile_verify_success);
                                    // The account list is fetched only after result 1. Progress is
                                    // hidden here and shown again when the list request
                                    // subscribes.
                                    getAccountsByMobile();
                                }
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

    @Override
    public void unSubscribe() {
        // clear unsubscribes every request added so far, including verification retries, and
        // leaves the composite ready for new ones.
        mSubscriptions.clear();
    }


    /**
     * the subscribe of reset password
     *
     * @param password    the new password
     * @param verifyEvent "10" for the account flow, "11" for the mobile flow
     */
    private void resetPassword(String password, String verifyEvent) {
        // A new map on each call keeps SMS and verification keys out of the reset. login and
        // part_key come from the fields, which stay null until a setter or verifySmsPassword fills
        // them.
        HashMap<String, String> params = new HashMap<>();
        params.put("newpassword", password);
        params.put("login", mLogin);
        params.put("part_key", mPartKey);
        // For example, resetPasswordForPhone("abc") arrives here with "11", so the params hold
        // newpassword "abc" and verify_event "11".
        params.put("verify_event", verifyEvent);
        params.put("part_type",
                AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        // Like the verify requests, this has no verification retry; server errors are passed
        // straight to BizErrorHelper.
        Subscription subscription = ApiHelper.getInstance().resetPassword(params)
                .compose(RxTransformer.handleResumeResult())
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
                               public void call(BizApiResponse<PhoneResult> loginInfoResponse) {
                                   mView.showProgress(false);
                                   if (loginInfoResponse != null && loginInfoResponse.getData() != null && (loginInfoResponse.getData().result == 1)) {
                                       // Only result 1 shows the finish dialog; any other result
                                       // just hides progress.
                                       mView.showFinishDialog();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.showProgress(false);
                                BizErrorHelper.handleThrowable(mView, throwable);
                            }
                        });
        mSubscriptions.add(subscription);
    }

    /**
     * get all of the accounts bound to the mobile verified by sms code
     */
    private void getAccountsByMobile() {
        // Sends mSmsCode as the query, so it carries the mobile, part_type and sms_code that
        // verifySmsCode just stored.
        Subscription subscription =
                ApiHelper.getInstance().getListByMobile(mSmsCode)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(mSchedulerProvider.ioScheduler())
                        .observeOn(mSchedulerProvider.mainScheduler())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                mView.showProgress(true);
                            }
                        })
                        .subscribe(new Action1<BizApiResponse<AccInfo>>() {
                            @Override
                            public void call(BizApiResponse<AccInfo> accInfoResponse) {
                                mView.showProgress(false);
                                // Logs the account data as JSON with Gson, under the tag A.Sample,
                                // before it is checked.
                                EpassportPrint.e("A.Sample", "list:" + new Gson().toJson(accInfoResponse.getData()));
                                // The data and its list must both be non-null. An empty list still
                                // moves to the next page and is shown.
                                if (accInfoResponse.getData() != null && accInfoResponse.getData
                                        ().getList() != null) {
                                    mView.showNextPager();
                                    mView.showToast(R.string.epassport_fetch_account_list_success);
                                    mView.showAccountList(accInfoResponse.getData());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.showProgress(false);
                                BizErrorHelper.handleThrowable(mView, throwable);
                            }
                        }
                );
        mSubscriptions.add(subscription);
    }
}
