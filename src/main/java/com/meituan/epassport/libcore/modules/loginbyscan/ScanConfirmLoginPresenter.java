/*
 * Sends the scan-login confirm or cancel choice to the server and reports the outcome to a
 * ScanConfirmView. The request runs on the io scheduler, and its result comes back on the main
 * thread through ScanConfirmSuccessAction or ScanConfirmErrorAction. Each path hides loading
 * before notifying the view. All requests share one CompositeSubscription, which detach ends.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;

import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

public class ScanConfirmLoginPresenter implements ScanConfirmPresenter {

    static {
        com.meituan.android.paladin.b.a("31f6802eb23e270a160b9595451fec08");
    }

    /**
     * Holds each pending request. After the unsubscribe in detach, any later add is unsubscribed
     * at once, so the presenter cannot be reused.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private ScanConfirmView view;

    public ScanConfirmLoginPresenter(ScanConfirmView view) {
        // A null view fails at construction rather than at the first callback.
        if (view == null) {
            throw new NullPointerException("IEPassportScanConfirmLoginView is null");
        }
        this.view = view;
    }

    @Override
    public void confirmLogin(@NonNull String token,
                             int confirmType,
                             @NonNull String uniqueId,
                             @NonNull String uuid) {
        view.showLoading();

        subscriptions.add(
                EPassportApiClient.getInstance().appScanConfirmLogin(
                        token, confirmType, uniqueId, uuid, "android")
                        .compose(ApiResponseTransformers.passThroughTransformer())
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ScanConfirmSuccessAction.create(this),
                                ScanConfirmErrorAction.create(this)));

    }

    @Override
    public void detach() {
        subscriptions.unsubscribe();
    }

    @Override
    public void pause() {

    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {

    }

    void onConfirmSuccess(BizApiResponse response) {
        view.hideLoading();
        // The response body is not read; any successful emission counts as confirmed.
        view.confirmSuccess();
    }

    void onConfirmError(Throwable throwable) {
        view.hideLoading();
        view.confirmFail(throwable);
    }
}
