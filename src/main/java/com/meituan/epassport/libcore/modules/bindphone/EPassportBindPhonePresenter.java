/*
 * Drives a phone-binding screen: it reads the current account's bind state, sends SMS codes to the
 * old and the new phone, checks the old phone's code, and finally checks the new phone's code and
 * binds it. Each public entry point builds a string parameter map and hands it to a package-level
 * Map overload. That overload runs the request on the io scheduler and reports to
 * IEPassportBindPhoneView on the main thread. When a request fails, the error handler gets the
 * same map and a callback that re-enters an overload with the map it passes back, so retries
 * follow the same path. Binding takes two requests, verification and then bindMobile(Map), and
 * every subscription goes into one CompositeSubscription that onDestroy clears.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.PicCaptchaProvider;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportBindPhonePresenter implements IEPassportBindPhonePresenter {
    static {
        b.a("2f3ac2e7c7cdc7a40d4bec5c00ebcd1a");
    }

    /**
     * Holds every request this presenter starts, plus anything added through getSubscription. Once
     * onDestroy has unsubscribed it, RxJava 1 unsubscribes any later addition at once, so calls
     * made after teardown deliver nothing to the view.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Receives every result callback and supplies the activity that the verification handlers
     * need, so it must stay valid while requests are in flight.
     */
    private IEPassportBindPhoneView mBindPhoneView;

    public EPassportBindPhonePresenter(IEPassportBindPhoneView bindPhoneView) {
        mBindPhoneView = bindPhoneView;
    }

    @Override
    public void queryBindState() {
        // Uses handleResult rather than handleResumeResult like the other requests, and shows no
        // loading indicator.
        mSubscription.add(ApiHelper.getInstance().getCurrentAccountInfo()
                .compose(RxTransformer.handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        bizInfoResult -> {
                            // Stored globally before the view is notified, so code run from
                            // onQueryBindStateSuccess that reads AccountGlobal already sees this
                            // result.
                            AccountGlobal.INSTANCE.setBindPhoneData(bizInfoResult);
                            mBindPhoneView.onQueryBindStateSuccess(bizInfoResult);
                        },
                        throwable -> mBindPhoneView.onQueryBindStateFailed(throwable)
                ));
    }

    @Override
    public void sendSMSCaptchaToOldPhone(int intercode, String mobile) {
        final Map<String, String> params = new HashMap<>();
        // part_type is read from AccountGlobal at call time, so account params must already be set
        // there or this throws before any request starts.
        params.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        params.put("verify_event", "6");
        // The area code travels as a decimal string, e.g. 86 becomes "86".
        params.put("intercode", String.valueOf(intercode));
        params.put("mobile", mobile);
        sendSMSCaptchaToOldPhone(params);
    }

    /**
     * Retry target: verification callbacks call back into this overload, so every retry shows
     * loading again and adds a new subscription.
     */
    final void sendSMSCaptchaToOldPhone(final Map<String, String> params) {
        mBindPhoneView.showLoading();
        mSubscription.add(ApiHelper.getInstance().sendLoggedInAccountSmsCode(params)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(e -> {
                    // Loading is hidden before the handler takes over, because any verification UI
                    // it opens would otherwise sit under the spinner.
                    mBindPhoneView.hideLoading();
                    // Whatever Observable the handler returns replaces the failed one, so its
                    // items or errors reach the subscriber below as if they came from the request.
                    return ErrorTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(),
                            e, params, p -> sendSMSCaptchaToOldPhone(p));
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> result) {
                        mBindPhoneView.hideLoading();
                        // Only a non-null body with result equal to 1 counts as sent; any other
                        // value, e.g. 0, just hides loading and calls no view method.
                        if (result.getData() != null
                                && result.getData().result == 1) {
                            mBindPhoneView.onSendSMSCaptchaToOldPhoneSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        // Reached only by errors that the verification handler passes on instead
                        // of resolving.
                        mBindPhoneView.onSendSMSCaptchaToOldPhoneFailed(throwable);
                    }
                }));
    }

    /**
     * Builds the same four parameters as the old-phone variant; only the endpoint and the view
     * callbacks differ.
     */
    @Override
    public void sendSMSCaptcha(int intercode, String mobile) {
        final Map<String, String> params = new HashMap<>();
        params.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        params.put("verify_event", "6");
        params.put("intercode", String.valueOf(intercode));
        params.put("mobile", mobile);
        sendSMSCaptcha(params);
    }

    final void sendSMSCaptcha(final Map<String, String> params) {
        mBindPhoneView.showLoading();
        // Uses sendSmsCode, where the old-phone path uses sendLoggedInAccountSmsCode; otherwise
        // the flow matches sendSMSCaptchaToOldPhone step for step.
        mSubscription.add(ApiHelper.getInstance().sendSmsCode(params)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(e -> {
                    mBindPhoneView.hideLoading();
                    return ErrorTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(),
                            e, params, p -> sendSMSCaptcha(p));
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> result) {
                        mBindPhoneView.hideLoading();
                        if (result.getData() != null
                                && result.getData().result == 1) {
                            mBindPhoneView.onSendSMSCaptchaSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onSendSMSCaptchaFailed(throwable);
                    }
                }));
    }

    @Override
    public void verifyOldPhoneBySms(int intercode, String mobile, String smsCode) {
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify_event", "6");
        params.put("sms_code", smsCode);
        params.put("intercode", String.valueOf(intercode));
        params.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        verifyOldPhoneBySms(params);
    }

    final void verifyOldPhoneBySms(final Map<String, String> params) {
        mBindPhoneView.showLoading();
        mSubscription.add(ApiHelper.getInstance().verifyLoggedInAccountSmsCode(params)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformer.handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mBindPhoneView.hideLoading();
                    // The retry callback re-enters the Map overload with the params the captcha
                    // handler supplies, so a solved captcha repeats the verification.
                    return PicCaptchaProvider.onErrorPicCaptchaVerification(mBindPhoneView.getFragmentActivity(),
                            throwable, params, p -> verifyOldPhoneBySms(p));
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> result) {
                        mBindPhoneView.hideLoading();
                        // Also null-checks the response itself; success still needs result equal
                        // to 1.
                        if (result != null && result.getData() != null
                                && result.getData().getResult() == 1) {
                            mBindPhoneView.onVerifyOldPhoneBySmsSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onVerifyOldPhoneBySmsFailed(throwable);
                    }
                }));
    }

    /**
     * This returns the request without subscribing; errors are handled on the main thread, and the
     * caller adds observeOn and the subscription. A picture-captcha retry runs verifyNewPhoneAndBind
     * again with the returned params.
     */
    final Observable<BizApiResponse<PhoneResult>> verifyNewPhoneBySms(final Map<String, String> params) {
        return ApiHelper.getInstance().verifySmsCode(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    // Hides the spinner before the picture captcha can appear; the caller's own
                    // error handlers run only on errors this handler re-emits.
                    mBindPhoneView.hideLoading();
                    return PicCaptchaProvider.onErrorPicCaptchaVerification(mBindPhoneView.getFragmentActivity(),
                            throwable, params, p -> verifyNewPhoneAndBind(p));
                });
    }

    @Override
    public void bindMobile(int intercode, String mobile, String smsCode, int forceBind) {
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify_event", "6");
        params.put("sms_code", smsCode);
        params.put("intercode", String.valueOf(intercode));
        params.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        params.put("forcebind", String.valueOf(forceBind));
        verifyNewPhoneAndBind(params);
    }

    /**
     * Shows no loading itself; the indicator is hidden again on each outcome.
     */
    final void verifyNewPhoneAndBind(final Map<String, String> params) {
        mSubscription.add(verifyNewPhoneBySms(params)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(error -> {
                    mBindPhoneView.hideLoading();
                    return ErrorTransform.onErrorYodaVerification(mBindPhoneView.getFragmentActivity(),
                            error, params, p -> bindMobile(p));
                })
                .onErrorResumeNext(error -> {
                    if (error instanceof ServerException) {
                        ServerException serverException = (ServerException) error;
                        if (serverException.code == 1018) // 手机已经被当前账号绑定
                        {
                            mBindPhoneView.onCurrentAccountAlreadyBinded(params, serverException.message);
                            return Observable.empty();
                        }
                    }
                    return Observable.error(error);
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> bizApiResponse) {
                        // Each successful verification item starts the bind request with the same
                        // map, so mobile, sms_code and forcebind are sent to both endpoints.
                        bindMobile(params);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        mBindPhoneView.onBindPhoneFailed(throwable);
                    }
                }));
    }

    /**
     * Final bind request. It has no verification handler of its own, so every error goes directly
     * to onBindPhoneFailed.
     */
    public void bindMobile(Map<String, String> params) {
        mSubscription.add(ApiHelper.getInstance().bindMobile(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> result) {
                        mBindPhoneView.hideLoading();
                        if (result != null && result.getData() != null
                                && result.getData().result == 1) {
                            // Hands back the area code and number as strings taken from the map,
                            // e.g. "86" and the number just bound, not values from the response.
                            mBindPhoneView.onBindPhoneSuccess(params.get("intercode"), params.get("mobile"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        mBindPhoneView.hideLoading();
                        mBindPhoneView.onBindPhoneFailed(throwable);
                    }
                }));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        // Cancels every request still running, so no later callback reaches a destroyed view; the
        // presenter cannot start new work after this.
        mSubscription.unsubscribe();
    }

    @Override
    public void onPause() {

    }

    /**
     * Anything a caller adds here is also cancelled by onDestroy.
     */
    public CompositeSubscription getSubscription() {
        return mSubscription;
    }

    /**
     * Values passed as forceBind to bindMobile and sent as forcebind "1" or "0".
     */
    public interface BindPhoneType {
        int FORCE = 1;
        int UNFORCE = 0;
    }
}
