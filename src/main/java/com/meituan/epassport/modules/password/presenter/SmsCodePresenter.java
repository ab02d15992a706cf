/*
 * Drives the phone SMS code flow for a SmsCodeContract.SmsCodeView: requestSmsCode sends a code
 * and verifyCode checks one, both first writing phone fields into the shared params map through
 * fillParams. The send chain builds its request through ObservableUtil.appendParams and
 * SendSmsRequestFunc, which calls prepareSendSms, and a successful send starts the view's
 * countdown. A server error needing a Yoda check becomes an empty stream in recoverSendError, and
 * the check's callback adds its codes to params and sends again. The verify chain has no such
 * recovery.
 */
package com.meituan.epassport.modules.password.presenter;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.error.YodaVerifier;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.password.PasswordCodes;
import com.meituan.epassport.modules.password.contract.SmsCodeContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

public class SmsCodePresenter {
    private Map<String, String> params;
    private SmsCodeContract.SmsCodeView view;
    private int verifyEvent;
    private SchedulerProvider schedulers = DefaultSchedulerProvider.getInstance();
    /**
     * Made in the constructor; after detach, RxJava unsubscribes any request added later at once.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    static {
        PaladinResources.register("bb8b5159437c5873b6058e1ebcede3e1");
    }

    public SmsCodePresenter(SmsCodeContract.SmsCodeView view, int verifyEvent, Map<String, String> params) {
        this.view = view;
        this.verifyEvent = verifyEvent;
        this.params = params;
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    public void requestSmsCode(String intercode, String phone) {
        // An empty code means fillParams adds no sms_code, though one left by an earlier
        // verifyCode stays in the map.
        fillParams(intercode, phone, "");
        requestSendSms(true);
    }

    public void verifyCode(String intercode, String phone, String code) {
        fillParams(intercode, phone, code);
        requestVerify();
    }

    private void fillParams(String intercode, String phone, String code) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("verify_event", PasswordCodes.getStatusCode(verifyEvent));
        params.put("mobile", phone);
        params.put("intercode", intercode);
        params.put("part_type", "" + AccountGlobal.INSTANCE.getAccountParams().getPartType());
        if (!TextUtils.isEmpty(code)) {
            params.put("sms_code", code);
        }
    }

    public void detach() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * onErrorResumeNext follows observeOn, so recoverSendError runs on the main scheduler and can
     * touch the view; doOnSubscribe runs when subscribe is called, before the io work.
     */
    private void requestSendSms(boolean showLoading) {
        subscriptions.add(
                ObservableUtil.appendParams(SendSmsRequestFunc.of(this))
                        .compose(ApiResponseTransformers.passThroughTransformer())
                        .subscribeOn(schedulers.ioScheduler())
                        .observeOn(schedulers.mainScheduler())
                        .onErrorResumeNext(SendSmsErrorFunc.of(this))
                        .doOnSubscribe(RequestSendSmsAction.of(this, showLoading))
                        .subscribe(SendSmsResponseAction.of(this), SendSmsErrorAction.of(this))
        );
    }

    void showProgress(boolean show) {
        view.showProgress(show);
    }

    void handleSendResponse(BizApiResponse<PhoneResult> result) {
        view.showProgress(false);
        // Only a data.result of 1 starts the countdown; any other value or a null body just hides
        // progress.
        if (result != null && result.getData() != null && result.getData().result == 1) {
            view.countDown();
        }
    }

    /**
     * Sets the tag and data on the global AccountParams, then returns the sendSmsCodeV2 call for
     * the current params.
     */
    final rx.Observable prepareSendSms(String customTag, String customData) {
        AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
        accountParams.setCustomTag(customTag);
        accountParams.setCustomData(customData);
        return EPassportApiClient.getInstance().sendSmsCodeV2(params);
    }

    final void handleSendError(Throwable throwable) {
        view.showProgress(false);
        view.sendSmsCodeFail(throwable);
    }

    // A server error that asks for a Yoda check opens it; its result resends the SMS request.
    rx.Observable<BizApiResponse<PhoneResult>> recoverSendError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            view.showProgress(false);
            YodaVerifier.YodaConfig.YodaConfigBuilder builder = YodaVerifier.buildYodaConfig((ServerException) throwable);
            // Only a required check goes further; otherwise the original error reaches
            // handleSendError.
            if (builder.isRequired()) {
                builder.withResponseCallback(VerifyResultFunc.of(this));
                YodaVerifier.YodaConfig yodaConfig = builder.build();

                try {
                    YodaVerifier.verify(view.getFragmentActivity(), yodaConfig);
                } catch (Exception e) {
                    // Failing to open the check reports that exception to handleSendError in place
                    // of the server error.
                    return rx.Observable.error(e);
                }
                // An empty stream completes without an item, so neither subscriber action runs;
                // progress was hidden above.
                return rx.Observable.empty();
            }
        }

        // Every other path passes the original throwable on.
        return rx.Observable.error(throwable);
    }

    /**
     * Needs params non-null, which holds once requestSmsCode has run; the resend passes false, so
     * RequestSendSmsAction hides progress, and null satisfies the Func2 return.
     */
    final Void recordVerifyResult(String requestCode, String responseCode) {
        params.put("request_code", requestCode);
        params.put("response_code", responseCode);
        requestSendSms(false);
        return null;
    }

    /**
     * Unlike the send chain, errors go straight to handleVerifyError with no Yoda recovery.
     */
    private void requestVerify() {
        subscriptions.add(
                EPassportApiClient.getInstance().verifySmsCode(params)
                        .compose(ApiResponseTransformers.passThroughTransformer())
                        .subscribeOn(schedulers.ioScheduler())
                        .observeOn(schedulers.mainScheduler())
                        .doOnSubscribe(ShowLoadingAction2.of(this))
                        .subscribe(VerifyResponseAction2.of(this), VerifyErrorAction2.of(this))
        );
    }

    final void showLoading() {
        view.showProgress(true);
    }

    /**
     * Success needs a data.result of 1; otherwise only progress is hidden and the view gets no
     * callback.
     */
    void handleVerifyResponse(BizApiResponse<PhoneResult> result) {
        view.showProgress(false);
        if (result != null && result.getData() != null && result.getData().result == 1) {
            view.onVerifySuccess();
        }
    }

    void handleVerifyError(Throwable throwable) {
        view.showProgress(false);
        view.onVerifyFail(throwable);
    }
}
