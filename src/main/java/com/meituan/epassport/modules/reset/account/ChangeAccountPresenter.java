/*
 * Sends a change-login request and reports the outcome to the view. ObservableUtil.appendParams
 * supplies customTag and customData, which request writes into the shared AccountParams before
 * calling EPassportApiClient.changeAccount. Each response passes through ChangeAccountResultFunc,
 * which calls canChangeAccount; only responses it lets through reach the success and failure
 * callbacks. Subscriptions are gathered in mSubscriptions so that unSubscribe can drop them all at
 * once.
 */
package com.meituan.epassport.modules.reset.account;

import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.plugins.datasource.UserDataSource;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.Subscription;

public class ChangeAccountPresenter implements
        ChangeAccountContract.Presenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;

    static {
        PaladinResources.register("940f97629fcba8f371313637c14767ef");
    }

    private ChangeAccountContract.View mView;
    private rx.subscriptions.CompositeSubscription mSubscriptions;
    private SchedulerProvider mSchedulers;

    public ChangeAccountPresenter(ChangeAccountContract.View view, SchedulerProvider schedulers) {
        this.mView = view;
        this.mSchedulers = schedulers;
        this.mSubscriptions = new rx.subscriptions.CompositeSubscription();
    }

    private Observable<BizApiResponse<IntResult>> request(final Map<String, String> params,
                                                 final String customTag, final String customData) {
        // AccountGlobal.INSTANCE holds a single AccountParams, so setting the tag and data here
        // changes that shared object, not a per-request copy.
        AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
        accountParams.setCustomTag(customTag);
        accountParams.setCustomData(customData);
        return EPassportApiClient.getInstance().changeAccount(params);
    }

    @Override
    public void changeAccount(String targetLogin) {
        final Map<String, String> params = new HashMap<>();
        // "newlogin" is the only request parameter, and its value is passed as given, including an
        // empty string.
        params.put("newlogin", targetLogin);

        // ObservableUtil.appendParams hands customTag and customData to this callback, which builds
        // the request.
        Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<IntResult>>>() {
            @Override
            public Observable<BizApiResponse<IntResult>> call(String customTag, String customData) {
                return request(params, customTag, customData);
            }
        })
                .filter(ChangeAccountResultFunc.getInstance())
                .observeOn(mSchedulers.mainScheduler())
                .subscribeOn(mSchedulers.ioScheduler())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<IntResult>>() {
                    @Override
                    public void call(BizApiResponse<IntResult> response) {
                        mView.showProgress(false);
                        if (response.isSuccess()) {
                            mView.changeSuccess();
                        } else {
                            mView.changeFailed(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every error lands here, including one thrown inside the filter, and the
                        // user sees the same network-unavailable toast for all of them.
                        mView.showProgress(false);
                        mView.showToast(R.string.epassport_network_unavailable_please_check);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * The response argument is not examined. The result is true when the theme turns off the
     * account cache; otherwise it is whatever UserDataSource.saveUser returns for the SDK's
     * current user.
     */
    static Boolean canChangeAccount(BizApiResponse response) {
        if (!ThemeHolder.theme.isAccountCacheEnabled()) {
            return true;
        }
        Context context = EPassportSDK.getInstance().getContext();
        return UserDataSource.getInstance().saveUser(EPassportSDK.getInstance().getUser(context));
    }

    @Override
    public void unSubscribe() {
        // CompositeSubscription.clear unsubscribes every held request but leaves the container
        // usable, so a later changeAccount can still add to it.
        mSubscriptions.clear();
    }
}
