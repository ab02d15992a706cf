/*
 * Sends an unbind request and a bind-info query for an access token and reports each outcome to
 * the view. Each call shows loading first and hides it in both the success and the error callback,
 * so the view is never left loading. Requests run on the io scheduler and deliver on the Android
 * main thread. Every subscription goes into one CompositeSubscription, so onDestroy can cancel
 * calls still in flight.
 */
package com.meituan.epassport.libcore.modules.unbindwx;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.model.ThirdBindInfo;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.libcore.networkv2.ApiService;
import com.meituan.epassport.libcore.networkv2.RxTransformerV2;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EpassportUnBindWXPresenter implements IEpassportUnBindWXPresenter {
    private IEpassportUnBindView mUnBindView;
    /**
     * Holds every pending request. It is cleared in onDestroy so that no callback reaches a
     * torn-down view.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    static {
        b.a("a7a9d761e84bba0e82780e6b9742de2c");
    }

    public EpassportUnBindWXPresenter(IEpassportUnBindView unBindView) {
        // A null view is rejected up front, so every later callback can call the view without
        // checking it.
        if (unBindView == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        mUnBindView = unBindView;
    }

    @Override
    public void unBindWX(@NonNull String accessToken) {
        Map<String, String> requestMap = new HashMap<>();
        // The unbind call sends the token under the snake_case key access_token through ApiHelper
        // and RxTransformer. getBindInfo sends it as accessToken through ApiService and
        // RxTransformerV2.
        requestMap.put("third_platform", String.valueOf(1));
        requestMap.put("access_token", accessToken);
        mUnBindView.showLoading();
        mCompositeSubscription.add(ApiHelper.getInstance().unbindWX(requestMap)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            mUnBindView.hideLoading();
                            mUnBindView.onWXUnBindSuccess();
                        },
                        e -> {
                            mUnBindView.hideLoading();
                            mUnBindView.onWXUnBindFail(e);
                        }));
    }

    @Override
    public void getBindInfo(@NonNull String accessToken) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("accessToken", accessToken);
        mUnBindView.showLoading();
        mCompositeSubscription.add(ApiService.getInstance().getBindInfo(requestMap)
                .compose(RxTransformerV2.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        thirdBindInfoResponse -> {
                            mUnBindView.hideLoading();
                            // Only the data payload is handed on; the response wrapper stops here.
                            mUnBindView.onGetBindInfoSuccess(thirdBindInfoResponse.getData());
                        },
                        e -> {
                            mUnBindView.hideLoading();
                            mUnBindView.onGetBindInfoFailed(e);
                        }));
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes the pending requests but leaves the composite usable, so requests
        // added after this still run.
        mCompositeSubscription.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
