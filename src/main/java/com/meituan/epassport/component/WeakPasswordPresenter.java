/*
 * Changes the account password and reports back to a view owner. changePassword wraps the request
 * in ObservableUtil.appendParams, whose two supplied values are stored on the global AccountParams
 * before the request is built. The reply is handled on the main thread, and the callbacks skip the
 * owner once isAlive is false. unSubscribe cancels pending work and uses the owner, so it is
 * called before onDestroy clears it.
 */
package com.meituan.epassport.component;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WeakPasswordPresenter implements ControllerPresenter {

    static {
        b.a("58a9f6b21e8229df33efced5cbe5a2ca");
    }

    private ViewControllerOwner<BizApiResponse<IntResult>> owner;
    private CompositeSubscription mSubscriptions;

    public WeakPasswordPresenter(ViewControllerOwner<BizApiResponse<IntResult>> owner) {
        this.owner = owner;
        mSubscriptions = new CompositeSubscription();
    }

    @SuppressWarnings("unchecked")
    public void changePassword(final String oldpassword, final String newpassword) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("oldpassword", oldpassword);
        params.put("newpassword", newpassword);

        // The first value is saved as the fingerprint and the second as the uuid on the shared
        // AccountParams before the request is made, so later requests that read AccountParams also
        // see them.
        Subscription subscription = ObservableUtil.appendParams((t, t2) -> {
            AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
            accountParams.setFingerPrint(t);
            accountParams.setUuid(t2);
            return ApiHelper.getInstance().changePassword(params);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> owner.showLoading())
                .subscribe(result -> {
                    if (!isAlive()) {
                        return;
                    }
                    owner.dismissLoading();
                    // The whole response is passed on without checking its result, so the owner
                    // decides whether the change succeeded.
                    owner.onPostSuccess( result);
                }, e -> {
                    if (!isAlive()) {
                        return;
                    }
                    owner.dismissLoading();
                    FragmentActivity activity = owner.getActivity();
                    // Every failure, whatever its cause, shows the same network-unavailable toast.
                    ToastUtils.show(activity, activity.getString(R.string.epassport_network_unavailable_please_check));
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void unSubscribe() {
        mSubscriptions.clear();
        owner.dismissLoading();
    }

    @Override
    public void onDestroy() {
        this.owner = null;
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }

}
