/*
 * Loads the reputation tab list for the view through the model, showing a loading dialog first and
 * dismissing it in both the result and error callbacks. A non-empty result goes to the view with
 * the default flag false. An error, like an empty result, is replaced with the model's default tab
 * list and passed with the flag true. execute() calls the model's onDestroy, so it serves as the
 * presenter's teardown step.
 */
package com.dianping.reputation.presenter;

import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.ResultListener;
import com.dianping.reputation.model.NewReputationMainModel;
import com.dianping.reputation.view.NewReputationMainContract;
import com.meituan.android.paladin.b;

/**
 * 新版口碑Presenter
 */

public class ReputationMainPresenter implements NewReputationMainContract.Presenter {
    NewReputationMainContract.View view;

    NewReputationMainModel model;

    static {
        b.a("f2a4389e30017df0b0ededf30ff9bdfc");
    }

    public ReputationMainPresenter(NewReputationMainContract.View view) {
        this.view = view;
        // Each presenter owns its own model instance, and execute() later destroys it.
        model = new NewReputationMainModel();
    }

    @Override
    public void execute() {
        model.onDestroy();
    }

    /**
     * 获取tab信息
     */
    @Override
    public void getTabInfo() {
        view.showDialog("加载中...");
        model.getTabInfo(new ResultListener<KoubeiTabList>() {
            @Override
            public void onResult(KoubeiTabList data) {
                view.dismissDialog();
                // A null response, a null list or an empty list falls back to the default tabs
                // flagged as defaults.
                if (data != null && data.list != null && data.list.length > 0) {
                    view.getTabInfoSuccess(data, false);
                } else {
                    data = model.getDefaultTabInfo();
                    view.getTabInfoSuccess(data, true);
                }
            }

            @Override
            public void onError(String errorMsg) {
                view.dismissDialog();
                // Errors produce the same view call as an empty response, so the view never
                // receives a null list from this path.
                KoubeiTabList data =  model.getDefaultTabInfo();
                view.getTabInfoSuccess(data, true);
            }
        });
    }
}
