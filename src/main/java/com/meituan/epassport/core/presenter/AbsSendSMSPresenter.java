/*
 * Sends an SMS-code request whose result the owner receives unwrapped as `T`, with an optional
 * Yoda verification step. A subclass turns the stored `info` into `retrieveCodeMap` through
 * `initInfo`, and `fetchData(Map)` builds the request from that map. When the server error calls
 * for verification, the Yoda flow starts and the stream completes empty. The Yoda callback then
 * calls `execute(Map)` with the verification codes, re-running the request without a second
 * loading spinner.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.ObservablePresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.error.YodaVerifier;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class AbsSendSMSPresenter<T, U> implements ObservablePresenter.DataPresenter<BizApiResponse<T>> {

    private final int event;
    //请求info
    protected U info;
    /**
     * Parameters given to `fetchData(Map)`. Entries added by `execute(Map)` stay here until a
     * subclass changes them.
     */
    protected Map<String, String> retrieveCodeMap = new HashMap<>();
    protected ViewControllerOwner<T> owner;
    private CompositeSubscription mCompositeSubscription;

    private ObservablePresenter<BizApiResponse<T>> sendLoader;

    public AbsSendSMSPresenter(ViewControllerOwner<T> owner, int event) {
        this.owner = owner;
        this.event = event;
        mCompositeSubscription = new CompositeSubscription();
    }

    /**
     * Puts the tag and token into the global `AccountParams` before the map-based request is
     * built.
     */
    final Observable<BizApiResponse<T>> fetchData(String tag, String token) {
        AccountParams params = AccountGlobal.INSTANCE.getAccountParams();
        params.setCustomTag(tag);
        params.setCustomData(token);
        return fetchData(retrieveCodeMap);
    }

    @Override
    public Observable<BizApiResponse<T>> getObservable() {
        // Every error goes through `onErrorYodaVerification`, which either rethrows it or swaps it
        // for an empty stream while verification runs.
        return ObservableUtil.appendParams((s, s2) -> fetchData(s, s2))
                .compose(ApiResponseTransformers.passThroughTransformer())
                .onErrorResumeNext(throwable -> onErrorYodaVerification(throwable))
                ;
    }

    /**
     * Set by the Yoda callback just before it re-executes, so the next `onSubscribe` skips
     * `showLoading` once and clears the flag.
     */
    private boolean callFromYoda;

    /**
     * 如果需要验证,走 Yoda 验证,否则返回原错误
     */
    public Observable<BizApiResponse<T>> onErrorYodaVerification(Throwable throwable) {
        // Only a `ServerException` that `isNeedYoda` accepts avoids being rethrown. `isNeedYoda`
        // must run first because it fills `mYodaMessage`, which `verify` reads. If `verify`
        // throws, the original server error is returned rather than the new one.
        if (!isAlive()) {
            return Observable.error(throwable);
        }
        if (throwable instanceof ServerException) {
            if (isNeedYoda((ServerException) throwable)) {
                try {
                    owner.dismissLoading();
                    YodaVerifier.verify(owner.getActivity(), mYodaMessage);
                    return Observable.empty();
                } catch (Exception e) {
                    return Observable.error(throwable);
                }
            }
            return Observable.error(throwable);
        }
        return Observable.error(throwable);
    }

    /**
     * Built by `isNeedYoda` and read only by the `verify` call that follows it.
     */
    private YodaVerifier.YodaConfig mYodaMessage;

    /**
     * Returns whether the server error needs verification, and if so builds the config with a
     * callback. The callback turns the Yoda result into a retry: for requestCode "a" and
     * responseCode "b", `execute` receives {request_code=a, response_code=b}.
     */
    private boolean isNeedYoda(ServerException exception) {
        YodaVerifier.YodaConfig.YodaConfigBuilder builder = YodaVerifier.buildYodaConfig(exception);
        if (builder.isRequired()) {
            builder.withResponseCallback((requestCode, responseCode) -> {
                callFromYoda = true;
                Map<String, String> params = new HashMap<>();
                params.put("request_code", requestCode);
                params.put("response_code", responseCode);
                execute(params);
                return null;
            });
            mYodaMessage = builder.build();
            return true;
        }
        return false;
    }

    protected abstract Observable<BizApiResponse<T>> fetchData(Map<String, String> map);


    @Override
    public void onNext(BizApiResponse<T> response) {
        // A null response is ignored and leaves the loading spinner up. Otherwise only the payload
        // from `getData` is passed to the owner.
        if (!isAlive() || response == null) {
            return;
        }
        owner.dismissLoading();
        owner.onPostSuccess(response.getData());
    }

    @Override
    public void onFailed(Throwable throwable) {
        if (!isAlive()) {
            return;
        }
        owner.dismissLoading();
        EpassportException e = ErrorHandler.handleError(owner, throwable);
        owner.onPostFailure(e);
    }

    @Override
    public void onSubscribe() {
        if (!callFromYoda) {
            owner.showLoading();
        } else {
            callFromYoda = false;
        }
    }

    @Override
    public void onCompleted() {

    }

    public void unSubscribe() {
        mCompositeSubscription.clear();
        owner.dismissLoading();
    }

    public void onDestroy() {
        owner = null;
    }

    public boolean isAlive() {
        return UiUtils.isActivityAlive(owner);
    }

    /**
     * Same rule as the mobile presenter: a non-empty map re-runs `initInfo` with the stored
     * `info`, then adds its entries on top.
     */
    public void execute(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            initInfo(info);
            retrieveCodeMap.putAll(map);
        }
        execute();
    }

    public void execute() {
        if (sendLoader == null) {
            sendLoader = ObservablePresenter.of(this);
        }
        Subscription subscription = sendLoader.subscribe();
        if (subscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }

    public void execute(U info) {
        initInfo(info);
        execute();
    }

    protected abstract void initInfo(U info);
}
