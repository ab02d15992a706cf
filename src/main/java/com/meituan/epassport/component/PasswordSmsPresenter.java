/*
 * Sends the SMS verification request for the password flow and reports the outcome to a
 * ViewControllerOwner view. sendSms rebuilds the shared smsParams map and calls requestSms, which
 * subscribes on the io scheduler and delivers results on the main thread. If the server fails with
 * a ServerException that needs a picture captcha, onSendError shows the captcha dialog and ends
 * the stream quietly. The dialog's callback, CaptchaRetryFunc, then calls retryWithCaptcha, which
 * sends a second request carrying the captcha fields. Every request's subscription goes into one
 * CompositeSubscription, so cancel can drop them all at once.
 */
package com.meituan.epassport.component;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.error.PicCaptchaHelper;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

public class PasswordSmsPresenter {

    static {
        PaladinResources.register("a7906883bea63dd637ffac0376ddbb7f");
    }

    /**
     * Set by the constructor and nulled by detachView. The stream callbacks check isViewAttached
     * before they use it.
     */
    private ViewControllerOwner<PhoneResult> view;
    /**
     * Built by handleCaptcha and read straight afterwards by onSendError to show the dialog.
     */
    private PicCaptchaHelper.CaptchaConfig captchaDialog;
    /**
     * Holds the base parameters of every request. requestSms copies them in last, so they override
     * any key with the same name in the per-call map.
     */
    private HashMap<String, String> smsParams = new HashMap<>();
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public PasswordSmsPresenter(ViewControllerOwner<PhoneResult> view) {
        this.view = view;
    }

    /**
     * The map is cleared first, so fields from an earlier call never carry over into the next one.
     * Null or empty arguments are left out, but verify_event is always set.
     */
    public void putParams(String account, String partKey, String partType, String dynamicBgSource) {
        smsParams.clear();
        if (!TextUtils.isEmpty(account)) {
            smsParams.put("login", account);
        }
        smsParams.put("verify_event", "8");
        if (!TextUtils.isEmpty(dynamicBgSource)) {
            smsParams.put("dynamic_bg_source", dynamicBgSource);
        }
        if (!TextUtils.isEmpty(partKey)) {
            smsParams.put("part_key", partKey);
        }
        if (!TextUtils.isEmpty(partType)) {
            smsParams.put("part_type", partType);
        }
    }

    public void sendSms(String account, String partKey, String partType, String dynamicBgSource) {
        putParams(account, partKey, partType, dynamicBgSource);
        requestSms(smsParams);
    }

    /**
     * Works on a fresh copy, so per-call fields never change the shared smsParams map. For
     * example, a captcha retry passes captcha_v_token and captcha_code, and the copy ends up with
     * those two plus login, verify_event and any part or background fields.
     */
    private void requestSms(Map<String, String> params) {
        final Map<String, String> pp = new HashMap<String, String>();
        if (params != null && !params.isEmpty()) {
            pp.putAll(params);
        }
        pp.putAll(smsParams);
        // The loading indicator is shown when the subscription starts. Failures reach
        // onErrorResumeNext before the subscriber, so a captcha challenge never gets to onError.
        rx.Subscription subscription = EPassportApiClient.getInstance().sendSmsForPassword(pp)
                .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(ShowLoadingAction.create(this))
                // a captcha request from the server shows the captcha dialog instead of failing
                .onErrorResumeNext(ErrorToRetryFunc.create(this))
                .subscribe(new rx.Subscriber<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A detached view is skipped. This also covers errors that onSendError
                        // re-emitted because the view was already gone.
                        if (!isViewAttached()) {
                            return;
                        }
                        view.dismissLoading();
                        // ErrorHandler turns the raw Throwable into the EpassportException that
                        // the view receives.
                        EpassportException error = ErrorHandler.handleError(view, e);
                        view.onPostFailure(error);
                    }

                    @Override
                    public void onNext(BizApiResponse<PhoneResult> response) {
                        handleSuccess(response);
                    }

                    public void handleSuccess(BizApiResponse<PhoneResult> response) {
                        if (!isViewAttached()) {
                            return;
                        }
                        view.dismissLoading();

                        // Only a data result of 1 counts as success. Any other result, or a null
                        // response or null data, just hides the loading indicator without telling
                        // the view anything.
                        if (response != null && response.getData() != null && response.getData().result == 1) {
                            view.onPostSuccess(response.getData());
                        }
                    }

                });
        // Kept so cancel can unsubscribe it. A captcha retry adds a second entry.
        subscriptions.add(subscription);
    }

    final void showLoading() {
        view.showLoading();
    }

    /**
     * Returns false when the server error does not require a captcha, leaving captchaDialog
     * unchanged. Otherwise it fills the builder with the error's captcha token, a length of 8 and
     * a CaptchaRetryFunc that holds this same builder, so the retry can read the token back.
     */
    private boolean handleCaptcha(ServerException e) {
        final PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder builder = PicCaptchaHelper.buildCaptchaConfig(e);
        if (!builder.isRequired()) {
            return false;
        }
        builder.withCaptchaToken(e.getCaptchaToken());
        builder.withCaptchaLength(8);
        builder.withCallback(CaptchaRetryFunc.create(this, builder));
        captchaDialog = builder.build();
        return true;
    }

    /**
     * The token comes from the builder filled in by handleCaptcha, and the entered value goes in
     * as captcha_code. requestSms then merges smsParams, so the arguments of the last sendSms call
     * are reused. Returns null because the callback type expects a value.
     */
    final Void retryWithCaptcha(PicCaptchaHelper.CaptchaConfig.CaptchaConfigBuilder captchaInfo, String codeAndToken) {
        final Map<String, String> params = new HashMap<>();
        params.put("captcha_v_token", captchaInfo.getCaptchaToken());
        params.put("captcha_code", codeAndToken);
        requestSms(params);
        return null;
    }

    /**
     * Decides which errors end the stream. With no attached view, a non-ServerException, or a
     * ServerException that needs no captcha, the error is re-emitted for onError. A captcha error
     * instead shows the dialog, hides loading and returns an empty Observable, so the subscriber
     * only receives onCompleted.
     */
    rx.Observable<BizApiResponse<PhoneResult>> onSendError(Throwable throwable) {
        if (!isViewAttached()) {
            return rx.Observable.error(throwable);
        }
        if (throwable instanceof ServerException) {
            if (!handleCaptcha((ServerException) throwable)) {
                return rx.Observable.error(throwable);
            }
            PicCaptchaHelper.showPicCaptcha(view.getOwnerFragmentManager(), captchaDialog);
            view.dismissLoading();
            return rx.Observable.empty();
        }
        return rx.Observable.error(throwable);
    }

    public boolean isViewAttached() {
        return UiUtils.isActivityAlive(view);
    }

    /**
     * After this, isViewAttached returns the check on a null view, and the request callbacks rely
     * on that check.
     */
    public void detachView() {
        this.view = null;
    }

    /**
     * clear() unsubscribes every tracked request but leaves the CompositeSubscription usable for
     * later sendSms calls.
     */
    public void cancel() {
        subscriptions.clear();
        view.dismissLoading();
    }
}
