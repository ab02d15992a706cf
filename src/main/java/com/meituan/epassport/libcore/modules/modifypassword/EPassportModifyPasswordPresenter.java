/*
 * Presenter that submits a password change, sending the old and new values under the keys
 * oldpassword and newpassword. The call runs on the io scheduler, and success or failure reaches
 * the view on the Android main thread. It shows no loading state. onDestroy unsubscribes the
 * shared CompositeSubscription, which ends any pending callbacks.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifyPasswordPresenter implements IEPassportModifyPasswordPresenter {
    static {
        b.a("4d42acd2838f872bc312512fc9f0e6f2");
    }
    private CompositeSubscription mSubscription = new CompositeSubscription();
    private IEPassportModifyPasswordView mModifyPasswordView;

    public EPassportModifyPasswordPresenter(IEPassportModifyPasswordView modifyAccountView) {
        mModifyPasswordView = modifyAccountView;
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oldpassword", oldPassword);
        params.put("newpassword", newPassword);


        // The subscription is kept so onDestroy can cancel it; a response that arrives after that
        // reaches neither callback.
        mSubscription.add(ApiHelper.getInstance()
                .changePassword(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseBack -> mModifyPasswordView.onModifyPasswordSuccess(),
                        e -> {
                            mModifyPasswordView.onModifyPasswordFailed(e);
                        }));
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        mSubscription.unsubscribe();
    }
}
