/*
 * Sends the account rename request and routes its outcome to a ModifyAccountView. changeAccount2
 * shows loading, runs the call on the io scheduler and delivers the result on the main thread.
 * Success stores the new login locally before notifying the view; failure passes the throwable on.
 * Every request subscription goes into one CompositeSubscription, which destroy cancels.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.AccountStore;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyAccountPresenterImpl implements ModifyAccountPresenter {

    private ModifyAccountView view;
    private rx.subscriptions.CompositeSubscription subscriptions;

    static {
        PaladinResources.register("03c6f7dfd6f510fa0bcc1a9f6e766106");
    }

    public ModifyAccountPresenterImpl(ModifyAccountView view) {
        subscriptions = new rx.subscriptions.CompositeSubscription();
        this.view = view;
    }

    @Override
    public void destroy() {
        subscriptions.unsubscribe();
    }

    @Override
    public void pause() {

    }

    @Override
    public void setHidden(boolean hidden) {

    }

    public void changeAccount2(String newAccount) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("newlogin", newAccount);

        view.showLoading();

        // Kept in the composite so destroy can cancel it. In RxJava 1, a subscription added after
        // the composite is unsubscribed is cancelled at once, so a call made after destroy
        // delivers no result.
        subscriptions.add(
                EPassportApiClient.getInstance().changeAccount(requestMap)
                        .compose(ApiResponseTransformers.<IntResult>passThroughTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            onChangeSuccess(newAccount, response);
                        }, throwable -> {
                            onChangeFailed(throwable);
                        })
        );
    }

    final void onChangeSuccess(String newAccount, BizApiResponse<IntResult> response) {
        view.hideLoading();
        // Saved before view.changeSuccess, so the stored login is updated even when a plugin takes
        // over the success handling.
        AccountStore.saveLogin(view.getFragmentActivity(), newAccount);
        view.changeSuccess();
    }

    private void onChangeFailed(Throwable e) {
        view.hideLoading();
        view.changeFailed(e);
    }
}
