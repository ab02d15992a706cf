/*
 * Presenter that asks the server to change the login name and reports the result to its view.
 * changeAccount sends the new name under the key newlogin and shows loading. It runs the request
 * on the io scheduler and delivers the result on the Android main thread. On success it stores the
 * new name through BizPersistUtil before calling changeSuccess. Every request joins one
 * CompositeSubscription, which onDestroy unsubscribes so that no callbacks arrive afterwards.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.utils.BizPersistUtil;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifyAccountPresenter implements IEPassportModifyPresenter {
    static {
        b.a("03c6f7dfd6f510fa0bcc1a9f6e766106");
    }
    /**
     * Holds every pending request; once it is unsubscribed in onDestroy, any request added later
     * is unsubscribed at once.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();
    private IEPassportModifyAccountView mModifyAccountView;

    public EPassportModifyAccountPresenter(IEPassportModifyAccountView modifyAccountView) {
        mModifyAccountView = modifyAccountView;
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

    @Override
    public void changeAccount(String newAccount) {
        Map<String, String> params = new HashMap<>();
        params.put("newlogin", newAccount);
        mModifyAccountView.showLoading();
        mSubscription.add(ApiHelper.getInstance()
                .changeAccount(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseBack -> {
                    mModifyAccountView.hideLoading();
                    // The name is saved before changeSuccess, so the view already finds the new
                    // name stored.
                    BizPersistUtil.changeAccountName(mModifyAccountView.getFragmentActivity(), newAccount);
                    mModifyAccountView.changeSuccess();
                }, e -> {
                    mModifyAccountView.hideLoading();
                    mModifyAccountView.changeFailed(e);
                }));
    }
}
