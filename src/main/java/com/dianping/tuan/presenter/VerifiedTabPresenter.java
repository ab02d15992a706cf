/*
 * Drives the tab screen. loadTabs shows a progress dialog and asks the loader for tabs at a fixed
 * endpoint. On either outcome it closes the dialog and gives the view the tab array, or null on
 * error. onDestroy passes teardown on to the loader.
 */
package com.dianping.tuan.presenter;

import com.dianping.model.VerifiedTabListDo;
import com.dianping.mvp.ResultListener;

public class VerifiedTabPresenter implements VerifiedTabContract.TabPresenter {
    static {
        com.meituan.android.paladin.b.a("e5dbbcffe7bdedac0f973dd05891da75");
    }

    VerifiedTabContract.TabView2 view;
    VerifiedTabLoader loader;

    public VerifiedTabPresenter(VerifiedTabContract.TabView2 view) {
        this.view = view;
        // Each presenter owns its own loader, so destroying one presenter touches only its own
        // requests.
        loader = new VerifiedTabLoader();
    }

    @Override
    public void onDestroy() {
        loader.onDestroy();
    }

    @Override
    public void loadTabs(String qrcode) {
        view.showProgressDialog("正在加载");
        loader.requestVerifiedTabs("https://api.shop.example/mtuangou/transaction/mverifiedtabs.mp", qrcode,
                VerifiedTabListDo.DECODER, new ResultListener<VerifiedTabListDo>() {
                    @Override
                    public void onResult(VerifiedTabListDo tabListDo) {
                        view.dismissDialog();
                        // The list field may itself be null if the server sent no tabs.
                        view.initTitleBar(tabListDo.list);
                    }

                    @Override
                    public void onError(String err) {
                        view.dismissDialog();
                        // Null tells the view that the load failed, so the view must handle a
                        // missing array.
                        view.initTitleBar(null);
                    }
                });
    }
}
