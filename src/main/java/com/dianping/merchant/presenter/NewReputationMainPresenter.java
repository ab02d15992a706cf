/*
 * Loads the review tab list through the model and passes it to the view, with a loading dialog
 * shown while the request runs. The view always gets a tab list: the server's list when it has
 * entries, otherwise the model's default list, plus a flag saying which one it is. onDestroy is
 * forwarded to the model, and onStart and onStop do nothing.
 */
package com.dianping.merchant.presenter;

import com.dianping.merchant.model.NewReputationMainModel;
import com.dianping.merchant.view.NewReputationMainContract;
import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.MvpCallBack;
import com.meituan.android.paladin.b;

public class NewReputationMainPresenter implements NewReputationMainContract.Presenter {
    NewReputationMainModel model;
    NewReputationMainContract.View view;

    static {
        b.a("97fdf93b48abd76ad15cb765acc6275f");
    }

    public NewReputationMainPresenter(NewReputationMainContract.View view) {
        this.view = view;
        model = new NewReputationMainModel();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        model.onDestroy();
    }

    @Override
    public void getTabInfo(){
         // The dialog is dismissed in both callbacks before the view is updated, so it never
         // outlives the request.
         view.showDialog("加载中...");
        model.getTabInfo(new MvpCallBack<KoubeiTabList>() {
            @Override
            public void onRequestFinish(KoubeiTabList response) {
                view.dismissDialog();
                // Falls back to the model's default tabs when the response or its list is null or
                // empty; the second argument is true exactly when that fallback is used.
                boolean hasTabs = response != null && response.list != null && response.list.length > 0;
                view.getTabInfoSuccess(hasTabs ? response : model.getDefaultTabInfo(), !hasTabs);
            }

            @Override
            public void onRequestFailed(String error) {
                view.dismissDialog();
                // A failed request also falls back to the default tabs, flagged true, so the view
                // takes the same path on success and on failure.
                view.getTabInfoSuccess(model.getDefaultTabInfo(), true);
            }
        });
    }
}
