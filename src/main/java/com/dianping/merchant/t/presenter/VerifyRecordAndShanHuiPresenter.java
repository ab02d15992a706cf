/*
 * Presenter that loads the title tabs for the verify-record screen. checkTitle shows a progress
 * dialog, then asks VerifyRecordAndShanHuiModel to post edper to the tab endpoint using
 * VerifiedTabListDo.DECODER. The dialog is dismissed on both outcomes. On success the view builds
 * its title bar from the returned list; on failure it gets null and the error message is dropped.
 * onDestroy forwards to the model, and onStart and onStop do nothing.
 */
package com.dianping.merchant.t.presenter;

import com.dianping.merchant.t.model.VerifyRecordAndShanHuiModel;
import com.dianping.merchant.t.view.VerifyRecordAndShanHuiContract;
import com.dianping.model.VerifiedTabListDo;
import com.dianping.mvp.MvpCallBack;
import com.meituan.android.paladin.b;

public class VerifyRecordAndShanHuiPresenter implements VerifyRecordAndShanHuiContract.Presenter {

    VerifyRecordAndShanHuiContract.View view;

    VerifyRecordAndShanHuiModel model;

    static {
        b.a("a3a5fee4fa99aea6b0e83374acba8246");
    }

    public VerifyRecordAndShanHuiPresenter(VerifyRecordAndShanHuiContract.View view){
        this.view = view;
        model = new VerifyRecordAndShanHuiModel();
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
    public void checkTitle(String edper) {
        view.showProgressDialog("正在加载");
        model.checkTitle("https://api.example/mtuangou/transaction/mverifiedtabs.mp",
                edper, VerifiedTabListDo.DECODER, new MvpCallBack<VerifiedTabListDo>() {
            @Override
            public void onRequestFinish(VerifiedTabListDo verifiedTabListDo) {
                view.dismissDialog();
                view.initTitleBar(verifiedTabListDo.list);
            }

            @Override
            public void onRequestFailed(String errorMsg) {
                view.dismissDialog();
                view.initTitleBar(null);
            }
        });
    }
}
