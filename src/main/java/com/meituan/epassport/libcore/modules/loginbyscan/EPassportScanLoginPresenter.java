/*
 * Checks whether scanned QR code data is still valid. requestCodeEffective shows loading and calls
 * ApiHelper's qrCodeScan on an IO thread. On the main thread, it hides loading and reports
 * appScanSuccess or appScanFail to the view. Subscriptions are held in a CompositeSubscription
 * that onDestroy clears; onPause and onHiddenChanged do nothing.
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

public class EPassportScanLoginPresenter implements IEPassportScanLoginPresenter {

    static {
        b.a("f37de1ab48a7b2040a574b15caf824e6");
    }

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private IEPassportScanLoginView mScanLoginView;

    public EPassportScanLoginPresenter(IEPassportScanLoginView loginView) {
        // Rejects a null view up front because both result handlers use it without a check.
        if (loginView == null) {
            throw new NullPointerException("IEPassportScanLoginView is null");
        }
        this.mScanLoginView = loginView;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        // Unlike unsubscribe, clear cancels the current requests but leaves the composite usable,
        // so requests added later still run.
        mCompositeSubscription.clear();
    }

    /**
     * 二维码数据是否过期
     */
    @Override
    public void requestCodeEffective(@NonNull final String key
            , String callback, String code) {
        // Loading is hidden in both the success and the error handler, which keeps it paired with
        // this call.
        mScanLoginView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().qrCodeScan(key, callback, code, "android")
                .compose(RxTransformer.<ScanLoginResult>handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BizApiResponse>() {
                    @Override
                    public void call(BizApiResponse bizApiResponse) {
                        mScanLoginView.hideLoading();
                        mScanLoginView.appScanSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mScanLoginView.hideLoading();
                        mScanLoginView.appScanFail(throwable);
                    }
                }));
    }
}
