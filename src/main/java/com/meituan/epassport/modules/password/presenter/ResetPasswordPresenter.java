/*
 * Submits a password reset and reports the outcome to a ResetView. resetPassword2 runs the call on
 * the IO scheduler, shows progress at subscription and handles the reply on the main scheduler.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.password.contract.ResetContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

public class ResetPasswordPresenter {
    static {
        PaladinResources.a("3a83cacd6b7f0ee6ad15d4b97097c47c");
    }

    private ResetContract.ResetView view;
    /**
     * detach calls unsubscribe rather than clear, so afterwards this composite unsubscribes
     * anything added to it at once; a detached presenter cannot start new requests.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private DefaultSchedulerProvider schedulers = DefaultSchedulerProvider.getInstance();

    public ResetPasswordPresenter(ResetContract.ResetView view) {
        this.view = view;
    }

    public void resetPassword2(Map<String, String> submitParams) {
        subscriptions.add(EPassportApiClient.getInstance().resetPassword(submitParams)
                .compose(ApiResponseTransformers.<PhoneResult>passThroughTransformer())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainScheduler())
                .doOnSubscribe(() -> showLoading())
                .subscribe(response -> onResetResponse(response),
                        error -> onResetError(error)));
    }

    final void showLoading() {
        view.showProgress(true);
    }

    /**
     * Success needs the returned PhoneResult to have result == 1; any other value, or a null
     * response or data, only hides progress, with no success or failure callback.
     */
    private void onResetResponse(BizApiResponse bizApiResponse) {
        view.showProgress(false);
        if (bizApiResponse != null && bizApiResponse.getData() != null) {
            if (((PhoneResult) bizApiResponse.getData()).result == 1) {
                view.resetSuccess();
            }
        }
    }

    private void onResetError(final Throwable throwable) {
        view.showProgress(false);
        view.resetFail(throwable);
    }

    public void detach() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
