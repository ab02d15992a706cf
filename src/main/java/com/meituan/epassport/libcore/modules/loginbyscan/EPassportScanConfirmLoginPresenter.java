/*
 * Confirms a scan login. requestConfirmLogin shows loading and calls ApiHelper's
 * appScanConfirmLogin off the main thread. Back on the main thread, it hides loading and reports
 * confirmSuccess or confirmFail to the view. Each request's subscription is held in one
 * CompositeSubscription, which onDestroy unsubscribes; onPause and onHiddenChanged do nothing.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.model.ScanLoginResult;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportScanConfirmLoginPresenter implements IEPassportScanConfirmLoginPresenter {

    static {
        b.a("31f6802eb23e270a160b9595451fec08");
    }

    private IEPassportScanConfirmLoginView mConfirmLoginView;
    /**
     * After unsubscribe in onDestroy, RxJava unsubscribes any subscription added later at once, so
     * a request made after onDestroy never reaches the view.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public EPassportScanConfirmLoginPresenter(IEPassportScanConfirmLoginView view) {
        // Fails at construction because both callbacks use the view without a null check.
        if (view == null) {
            throw new NullPointerException("IEPassportScanConfirmLoginView is null");
        }
        this.mConfirmLoginView = view;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
    }

    /**
     * 确认登录
     */
    @Override
    public void requestConfirmLogin(@NonNull String key, int type, @NonNull String callback, @NonNull String code) {
        // Both the success and the error handler call hideLoading, which pairs it with this call.
        mConfirmLoginView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().appScanConfirmLogin(key, type, callback, code, "android")
                .compose(RxTransformer.<ScanLoginResult>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BizApiResponse>() {
                    @Override
                    public void call(BizApiResponse o) {
                        mConfirmLoginView.hideLoading();
                        mConfirmLoginView.confirmSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mConfirmLoginView.hideLoading();
                        mConfirmLoginView.confirmFail(throwable);
                    }
                }));
    }
}
