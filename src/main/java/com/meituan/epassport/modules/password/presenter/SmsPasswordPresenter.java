/*
 * Fetches a masked mobile number, sends an SMS code and verifies it, reporting each step to a
 * MaskMobileView. loadMaskMobile and sendSms store their map in params before requesting, because
 * a verification challenge from the server is answered later by a callback that adds request_code
 * and response_code to that same map and repeats the request with progress hidden. verifySms has
 * no such retry. Requests run on the IO scheduler, deliver on the main scheduler, and share one
 * composite that detach unsubscribes.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.core.error.YodaVerifier;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.password.contract.MaskMobileContract;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

public class SmsPasswordPresenter {
    static {
        PaladinResources.a("4fd2d3da5aa58e5e2b8c2dc195dd8043");
    }

    private MaskMobileContract.MaskMobileView view;
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private DefaultSchedulerProvider schedulers = DefaultSchedulerProvider.getInstance();

    /**
     * Shared by the mask and SMS paths and their retries; a sendSms call replaces the map a
     * pending mask retry would use, so whichever map was stored last receives the codes.
     */
    private Map<String, String> params;

    public SmsPasswordPresenter(MaskMobileContract.MaskMobileView view) {
        this.view = view;
    }

    public void loadMaskMobile(Map<String, String> submitParams) {
        // The map must accept put, since a later verification callback writes its codes into it.
        params = submitParams;
        fetchMaskMobile(true);

    }

    /**
     * visible is false only for a retry after verification. The error handler comes after
     * observeOn, so resolveMaskError runs on the main thread, where it touches the view and starts
     * verification.
     */
    private void fetchMaskMobile(boolean visible) {
        subscriptions.add(EPassportApiClient.getInstance().getMaskMobileV2(params)
                .compose(ApiResponseTransformers.<PhoneInfo>passThroughTransformer())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .onErrorResumeNext(error -> resolveMaskError(error))
                .doOnSubscribe(() -> setMaskLoading(visible))
                .subscribe(response -> onMaskMobileResponse(response),
                        error -> onMaskMobileError(error)));
    }

    private void setMaskLoading(boolean visible) {
        view.showProgress(visible);
    }

    /**
     * Null response or data hides progress without any callback.
     */
    private void onMaskMobileResponse(BizApiResponse bizApiResponse) {
        view.showProgress(false);
        if (bizApiResponse != null && bizApiResponse.getData() != null) {
            view.onRequestMaskMobile(((PhoneInfo) bizApiResponse.getData()).maskMobile);
        }
    }

    /**
     * Reached for non-server errors, challenges that are not required, and exceptions thrown while
     * starting verification; a started verification completes empty and never gets here.
     */
    final void onMaskMobileError(Throwable throwable) {
        view.showProgress(false);
        view.onRequestMaskMobileFail(throwable);
    }

    public void sendSms(Map<String, String> submitParams) {
        params = submitParams;
        sendSmsRequest(true);
    }

    /**
     * With params null nothing is sent and no callback fires.
     */
    private void sendSmsRequest(boolean visible) {
        if (params != null) {
            subscriptions.add(EPassportApiClient.getInstance().sendSmsForPasswordV2(params)
                    .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                    .subscribeOn(schedulers.ioScheduler())
                    .observeOn(schedulers.mainScheduler())
                    .onErrorResumeNext(error -> resolveVerifyError(error))
                    .doOnSubscribe(() -> setSmsLoading(visible))
                    .subscribe(response -> onSmsSent(response),
                            error -> onSmsError(error)));
        }
    }

    private void setSmsLoading(boolean visible) {
        view.showProgress(visible);
    }

    /**
     * Only result == 1 counts as sent; anything else just hides progress.
     */
    private void onSmsSent(BizApiResponse bizApiResponse) {
        view.showProgress(false);
        if (bizApiResponse != null && bizApiResponse.getData() != null) {
            if (((PhoneResult) bizApiResponse.getData()).result == 1) {
                view.onSendSms();
            }
        }
    }

    private void onSmsError(final Throwable throwable) {
        view.showProgress(false);
        view.onSendSmsFail(throwable);
    }


    /**
     * Unlike the other two requests, this neither stores submitParams nor handles a challenge, so
     * any server error goes straight to onVerifyFail.
     */
    public void verifySms(Map<String, String> submitParams) {
        subscriptions.add(EPassportApiClient.getInstance().verifySmsPassword(submitParams)
                .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .doOnSubscribe(() -> showVerifyLoading())
                .subscribe(response -> onVerifyResponse(response),
                        error -> onVerifyError(error)));
    }

    final void showVerifyLoading() {
        view.showProgress(true);
    }

    private void onVerifyResponse(BizApiResponse bizApiResponse) {
        view.showProgress(false);
        if (bizApiResponse != null && bizApiResponse.getData() != null) {
            if (((PhoneResult) bizApiResponse.getData()).result == 1) {
                view.onVerifySuccess();
            }
        }
    }

    private void onVerifyError(final Throwable throwable) {
        view.showProgress(false);
        view.onVerifyFail(throwable);
    }


    // Starts Yoda verification when the server asks for it; its codes resend the SMS request.
    private rx.Observable<BizApiResponse<PhoneResult>> resolveVerifyError(Throwable error) {
        // Any error other than a ServerException, or one whose builder reports no requirement, is
        // passed on unchanged to the subscriber's error handler.
        if (error instanceof ServerException) {
            // Progress is hidden here because an empty result fires no handler that would hide it.
            view.showProgress(false);
            YodaVerifier.YodaConfig.YodaConfigBuilder yodaConfigBuilder = YodaVerifier.buildYodaConfig(((ServerException) error));
            // Once Yoda starts, the method completes empty, and the retry comes separately
            // through the callback.
            if (yodaConfigBuilder.isRequired()) {
                // The resent request has the same error handling, so a further challenge opens
                // verification again.
                yodaConfigBuilder.withResponseCallback((requestCode, responseCode) -> {
                    resendSmsWithCodes(requestCode, responseCode);
                    return null;
                });
                YodaVerifier.YodaConfig yodaConfig = yodaConfigBuilder.build();
                try {
                    // An exception while starting verification becomes the stream's error, so
                    // onSmsError reports it.
                    YodaVerifier.verify(view.getFragmentActivity(), yodaConfig);
                } catch (Exception e) {
                    return rx.Observable.error(e);
                }
                return rx.Observable.empty();
            }
        }
        return rx.Observable.error(error);
    }

    /**
     * The codes go into the caller's own map from sendSms, overwriting those of any earlier round,
     * before the send repeats without progress.
     */
    final Void resendSmsWithCodes(String requestCode, String responseCode) {
        params.put("request_code", requestCode);
        params.put("response_code", responseCode);
        sendSmsRequest(false);

        return null;
    }

    // Starts Yoda verification when the server asks for it; its codes repeat the mask mobile request.
    private rx.Observable<BizApiResponse<PhoneInfo>> resolveMaskError(Throwable error) {
        // Same handling as resolveVerifyError, applied to the mask request; unhandled errors reach
        // onMaskMobileError.
        if (error instanceof ServerException) {
            view.showProgress(false);
            YodaVerifier.YodaConfig.YodaConfigBuilder yodaConfigBuilder = YodaVerifier.buildYodaConfig(((ServerException) error));
            if (yodaConfigBuilder.isRequired()) {
                yodaConfigBuilder.withResponseCallback((requestCode, responseCode) -> {
                    retryMaskWithCodes(requestCode, responseCode);
                    return null;
                });
                YodaVerifier.YodaConfig yodaConfig = yodaConfigBuilder.build();
                try {
                    YodaVerifier.verify(view.getFragmentActivity(), yodaConfig);
                } catch (Exception e) {
                    return rx.Observable.error(e);
                }
                return rx.Observable.empty();
            }
        }
        return rx.Observable.error(error);
    }

    /**
     * A new challenge on this refetch loops back through resolveMaskError.
     */
    final Void retryMaskWithCodes(String requestCode, String responseCode) {
        params.put("request_code", requestCode);
        params.put("response_code", responseCode);
        fetchMaskMobile(false);
        return null;
    }

    /**
     * After unsubscribe, requests added later, including a pending verification retry, are
     * unsubscribed as soon as they are added.
     */
    public void detach() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
