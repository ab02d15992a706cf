/*
 * Sends a password SMS request and reports the result to a VerifyContract.VerifyView.
 * sendPasswordSms fills the shared params map and starts requestPasswordSms, an RxJava chain run
 * on the io scheduler and observed on the main one. Its callbacks are the small action classes,
 * which call back into this presenter. When a server error needs a Yoda check, recoverSendError
 * opens it, and its callback recordVerifyResult adds the codes to params and sends again.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.YodaVerifier;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.password.PasswordCodes;
import com.meituan.epassport.modules.password.contract.VerifyContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

public class PasswordSmsPresenter {
    /**
     * Shared by every send; keys are only added or overwritten, so Yoda codes stay in the map for
     * later sends.
     */
    private Map<String, String> params;
    private VerifyContract.VerifyView view;
    private int verifyEvent;
    private SchedulerProvider schedulers = DefaultSchedulerProvider.getInstance();
    /**
     * detach cancels every request held here at once; RxJava unsubscribes any request added after
     * that immediately.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    static {
        PaladinResources.register("9e545a8f38408d3c854cf41dc3e8a7d9");
    }

    public PasswordSmsPresenter(VerifyContract.VerifyView view, int verifyEvent, Map<String, String> params) {
        this.view = view;
        this.verifyEvent = verifyEvent;
        this.params = params;
    }

    public void sendPasswordSms(String partKey, String codeUrl) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("part_type", "" + AccountGlobal.INSTANCE.getAccountParams().getPartType());
        params.put("verify_event", PasswordCodes.getStatusCode(verifyEvent));
        params.put("login", codeUrl);
        params.put("part_key", partKey);

        requestPasswordSms(true);
    }

    public void detach() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    private void requestPasswordSms(final boolean showLoading) {
        // onErrorResumeNext follows observeOn, so recoverSendError runs on the main scheduler and
        // may touch the view; doOnSubscribe runs on the thread that calls subscribe.
        subscriptions.add(
                EPassportApiClient.getInstance().sendSmsForPasswordV2(params)
                        .compose(ApiResponseTransformers.passThroughTransformer())
                        .subscribeOn(schedulers.ioScheduler())
                        .observeOn(schedulers.mainScheduler())
                        .onErrorResumeNext(PasswordSmsErrorFunc.of(this))
                        .doOnSubscribe(RequestPasswordSmsAction.of(this, showLoading))
                        .subscribe(PasswordSmsResponseAction.of(this), PasswordSmsErrorAction.of(this))
        );
    }

    void showProgress(boolean show) {
        view.showProgress(show);
    }

    /**
     * Progress is always hidden; success fires only when data.result is 1, so a result of 0 or a
     * null body gives no view callback.
     */
    void handleResponse(BizApiResponse<PhoneResult> result) {
        view.showProgress(false);
        if (result != null && result.getData() != null && result.getData().result == 1) {
            view.onVerifySuccess();
        }
    }

    void handleError(Throwable throwable) {
        view.showProgress(false);
        view.onVerifyFail(throwable);
    }

    // A server error that asks for a Yoda check opens it; its result resends the SMS request.
    rx.Observable<BizApiResponse<PhoneResult>> recoverSendError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            view.showProgress(false);
            YodaVerifier.YodaConfig.YodaConfigBuilder builder = YodaVerifier.buildYodaConfig((ServerException) throwable);
            if (builder.isRequired()) {
                builder.withResponseCallback(PasswordSmsResultFunc.of(this));
                YodaVerifier.YodaConfig yodaConfig = builder.build();
                try {
                    YodaVerifier.verify(view.getFragmentActivity(), yodaConfig);
                    // Empty completes with no item, so neither subscriber action runs and progress
                    // stays hidden from above.
                    return rx.Observable.empty();
                } catch (Exception e) {
                    // Failing to open the check reports that exception instead of the server
                    // error.
                    return rx.Observable.error(e);
                }
            }
        }
        // Reached for non-server errors and for errors that need no check.
        return rx.Observable.error(throwable);
    }

    /**
     * Needs params non-null, which holds once sendPasswordSms has run; false makes the
     * subscribe-time action hide progress, and null satisfies the Func2 return.
     */
    final Void recordVerifyResult(String requestCode, String responseCode) {
        params.put("request_code", requestCode);
        params.put("response_code", responseCode);
        requestPasswordSms(false);
        return null;
    }
}
