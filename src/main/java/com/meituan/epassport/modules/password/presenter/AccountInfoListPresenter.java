/*
 * Requests account info from the API with a caller's parameter map and hands it to the list
 * screen. getAccountInfo runs the request on the io scheduler, toggles the view's progress, and
 * delivers either the data or the error. onDestroy cancels anything still in flight, since both
 * methods share one subscription composite.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.android.paladin.b;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.password.contract.AccountInfoListContract;
import com.meituan.epassport.network.RxTransformer;

import java.util.Map;

import rx.subscriptions.CompositeSubscription;

public class AccountInfoListPresenter implements AccountInfoListContract.Presenter {

    private int mMode;
    private AccountInfoListContract.View mView;
    private SchedulerProvider mSchedulerProvider;
    /**
     * Collects every request subscription so onDestroy can cancel them together.
     */
    private CompositeSubscription mCompositeSubscription;

    static {
        b.a("a4c1b444074faa6e5bf558c94ffcb27b");
    }

    public AccountInfoListPresenter(AccountInfoListContract.View view, int mode) {
        mSchedulerProvider = DefaultSchedulerProvider.getInstance();
        mCompositeSubscription = new CompositeSubscription();
        mMode = mode;
        mView = view;
    }

    @Override
    public void getAccountInfo(Map<String, String> param) {
        // Work is subscribed on the io scheduler and results are delivered on the provider's main
        // scheduler, so the view callbacks below run there.
        mCompositeSubscription.add(ApiHelper.getInstance().getListByMobile(param)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.ioScheduler())
                .observeOn(mSchedulerProvider.mainScheduler())
                .doOnSubscribe(() -> {
                    mView.showProgress(true);
                })
                .subscribe((response) -> {
                            mView.showProgress(false);
                            // A null response or null data only hides progress; the view gets no
                            // further callback.
                            if (response != null && response.getData() != null) {
                                mView.onAccountInfo(response.getData());
                            }
                        },
                        (e) -> {
                            mView.showProgress(false);
                            mView.onAccountInfoFail(e);
                        }));
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes pending requests without closing the composite, so the presenter can
        // still accept later requests.
        mCompositeSubscription.clear();
    }
}
