/*
 * Submits a scanned code's ids with the token to the server and tells a ScanLoginView the result.
 * Loading is shown before the call. The io-scheduled request delivers to ScanSuccessAction or
 * ScanErrorAction on the main thread, and both hide loading before the view callback. Pending
 * requests live in one CompositeSubscription.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;

import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

public class ScanLoginPresenter implements ScanLoginPresenterContract {

    static {
        com.meituan.android.paladin.b.a("f37de1ab48a7b2040a574b15caf824e6");
    }

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private ScanLoginView view;

    public ScanLoginPresenter(ScanLoginView view) {
        // Fails fast on a null view, since every callback dereferences it.
        if (view == null) {
            throw new NullPointerException("IEPassportScanLoginView is null");
        }
        this.view = view;
    }

    @Override
    public void requestScanLogin(@NonNull String token,
                                 String uniqueId,
                                 String uuid) {
        view.showLoading();

        subscriptions.add(
                EPassportApiClient.getInstance().qrCodeScan(
                        token, uniqueId, uuid, "android")
                        .compose(ApiResponseTransformers.passThroughTransformer())
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ScanSuccessAction.create(this),
                                ScanErrorAction.create(this)));

    }

    @Override
    public void detach() {
        // clear cancels pending requests but leaves the container usable, so requests added later
        // still run.
        subscriptions.clear();
    }

    @Override
    public void pause() {

    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {

    }

    /**
     * Only the fact of success matters; the response is ignored.
     */
    void onScanSuccess(BizApiResponse response) {
        view.hideLoading();
        view.appScanSuccess();
    }

    void onScanError(Throwable throwable) {
        view.hideLoading();
        view.appScanFail(throwable);
    }
}
