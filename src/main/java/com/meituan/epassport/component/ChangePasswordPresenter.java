/*
 * Runs a password change as an RxJava request: changePassword2 puts the old and new passwords in a
 * map and hands ObservableUtil.appendParams a function that calls requestChangePassword,
 * subscribing on the io scheduler and observing on the Android main thread. The loading, success
 * and error action classes call back into showLoading, handleSuccess and handleError, which drive
 * the view owner.
 */
package com.meituan.epassport.component;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;

public class ChangePasswordPresenter {
    static {
        com.meituan.android.paladin.b.a("");
    }

    private ViewControllerOwner<BizApiResponse<IntResult>> view;
    /**
     * Every request from changePassword2 is added here; clear() in release unsubscribes them and
     * keeps the composite usable for later requests.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    public ChangePasswordPresenter(ViewControllerOwner<BizApiResponse<IntResult>> view) {
        this.view = view;
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    public void changePassword2(String oldPassword, String newPassword) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("oldpassword", oldPassword);
        hashMap.put("newpassword", newPassword);
        rx.Subscription subscription = ObservableUtil.appendParams(ChangePasswordCallFunc.of(hashMap))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(ShowLoadingAction2.of(this))
                .subscribe(SuccessAction.of(this), ErrorAction.of(this));
        subscriptions.add(subscription);
    }


    /**
     * Sets the custom tag and data on the shared AccountParams before building the call, so the
     * request is made only after both are in place.
     */
    static rx.Observable requestChangePassword(HashMap<String, String> params,
                                                     String customTag, String customData) {
        AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
        accountParams.setCustomTag(customTag);
        accountParams.setCustomData(customData);
        return EPassportApiClient.getInstance().changePassword(params);
    }

    final void showLoading() {
        view.showLoading();
    }

    void handleSuccess(BizApiResponse response) {
        if (!isViewAttached()) {
            return;
        }
        view.dismissLoading();
        view.onPostSuccess(response);
    }

    /**
     * Shows the same network-unavailable toast for any throwable, and nothing at all once the view
     * is not alive.
     */
    void handleError(Throwable e) {
        if (!isViewAttached()) {
            return;
        }
        view.dismissLoading();
        FragmentActivity activity = view.getActivity();
        ToastUtils.show(activity,
                activity.getString(R.string.epassport_network_unavailable_please_check));
    }

    /**
     * Must run before detach: it calls dismissLoading on view, which detach sets to null.
     */
    public void release() {
        subscriptions.clear();
        view.dismissLoading();
    }

    public void detach() {
        view = null;
    }

    public boolean isViewAttached() {
        return UiUtils.isActivityAlive(view);
    }

}
