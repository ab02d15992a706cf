/*
 * Builds a change-password request from the old and new passwords and reports the outcome to the
 * view. ObservableUtil.appendParams supplies customTag and customData, which the callback writes
 * into the shared AccountParams before calling EPassportApiClient.changePassword. The request runs
 * on the io scheduler and its result arrives on the main scheduler. The view then gets
 * showProgress(false) followed by changeSuccess, changeFailed or a network toast. Unlike the
 * change-account flow, no filter stands between the response and the view.
 */
package com.meituan.epassport.modules.reset.password;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.Subscription;

/**
 * Change password.
 */

public class ChangePwdPresenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;

    static {
        PaladinResources.register("6840636904399914f2ebf7694650c013");
    }

    private ChangePwdContract.View mView;
    private SchedulerProvider mSchedulers;
    private rx.subscriptions.CompositeSubscription mSubscriptions;

    public ChangePwdPresenter(ChangePwdContract.View view, SchedulerProvider schedulers) {
        this.mView = view;
        this.mSchedulers = schedulers;
        this.mSubscriptions = new rx.subscriptions.CompositeSubscription();
    }

    /**
     * Change password.
     */
    public void changePassword4(String oldPwd, String newPwd) {
        final Map<String, String> params = new HashMap<>();
        params.put("oldpassword", oldPwd);
        // The server receives exactly these two keys, with the values as the activity passed them.
        params.put("newpassword", newPwd);

        Subscription subscription = ObservableUtil.appendParams(
                new Func2<String, String, Observable<BizApiResponse<IntResult>>>() {
            @Override
            public Observable<BizApiResponse<IntResult>> call(String customTag, String customData) {
                // This writes to the single AccountParams held by AccountGlobal.INSTANCE, so the
                // tag and data stay set after this request ends.
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setCustomTag(customTag);
                accountParams.setCustomData(customData);
                return EPassportApiClient.getInstance().changePassword(params);
            }
        })
                .subscribeOn(mSchedulers.ioScheduler())
                .observeOn(mSchedulers.mainScheduler())
                // show progress dialog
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
                        // A response that arrives with isSuccess false is a server rejection, and
                        // the view receives the whole response for its message.
                        if (response.isSuccess()) {
                            mView.changeSuccess();
                        } else {
                            mView.changeFailed(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error thrown while building or running the request is reported with
                        // the same network-unavailable toast.
                        mView.showProgress(false);
                        mView.showToast(R.string.epassport_network_unavailable_please_check);
                    }
                });
        // The subscription is kept in mSubscriptions, which is created in the constructor and
        // added to for each call.
        mSubscriptions.add(subscription);
    }
}
