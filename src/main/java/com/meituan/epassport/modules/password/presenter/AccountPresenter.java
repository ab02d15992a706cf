/*
 * Loads the accounts tied to the given parameters and reports them to an AccountView. loadAccounts
 * runs the request on the IO scheduler, turns progress on at subscription, and delivers the reply
 * or error on the main scheduler, where either handler first turns progress off. Each request is
 * held in one CompositeSubscription that detach clears.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.password.contract.AccountContract;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

public class AccountPresenter {
    static {
        PaladinResources.a("a4c1b444074faa6e5bf558c94ffcb27b");
    }

    private int accountType;
    private AccountContract.AccountView view;

    private DefaultSchedulerProvider rxSchedulers = DefaultSchedulerProvider.getInstance();

    /**
     * detach calls clear, which unsubscribes pending requests but leaves the composite usable, so
     * loadAccounts still works after detach.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public AccountPresenter(AccountContract.AccountView mview, int accountType) {
        this.accountType = accountType;
        this.view = mview;
    }

    public void loadAccounts(Map<String, String> submitParams) {
        subscriptions.add(EPassportApiClient.getInstance().getListByMobile(submitParams)
                .compose(ApiResponseTransformers.<AccInfo>passThroughTransformer())
                .subscribeOn(rxSchedulers.ioScheduler())
                .observeOn(rxSchedulers.mainScheduler())
                .doOnSubscribe(() -> showLoading())
                .subscribe(response -> onAccountResponse(response),
                        error -> onAccountError(error)));
    }

    final void showLoading() {
        view.showProgress(true);
    }

    /**
     * A null response or null data ends the call with progress hidden and no callback, so the view
     * hears of neither success nor failure.
     */
    void onAccountResponse(BizApiResponse bizApiResponse) {
        view.showProgress(false);
        if (bizApiResponse != null && bizApiResponse.getData() != null) {
            view.onAccountInfo((AccInfo) bizApiResponse.getData());
        }
    }

    void onAccountError(final Throwable throwable) {
        view.showProgress(false);
        view.onAccountInfoFail(throwable);
    }

    public void detach() {
        subscriptions.clear();
    }
}
