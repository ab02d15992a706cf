/*
 * Presenter for the contacts list screen: it asks its MessageActModel to load a list decoded with
 * SalesContactsList.DECODER and passes the list or the failure message straight to the view.
 * onDestroy is forwarded to the model, while onStart and onStop do nothing.
 */
package com.dianping.presenter;

import com.dianping.model.MessageActModel;
import com.dianping.model.SalesContactsList;
import com.dianping.mvp.MvpCallBack;
import com.dianping.view.MessageActContract;
import com.meituan.android.paladin.b;

public class MessageActPresenter implements MessageActContract.Presenter {

    MessageActContract.View view;
    MessageActModel model;

    static {
        b.a("3c8a6a571002ea26eca75b2b12009195");
    }

    public MessageActPresenter(MessageActContract.View view) {
        this.view = view;
        model = new MessageActModel();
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
    public void loadData(String edper, String token) {
        // edper and token are supplied by the caller, not read here, so the view decides which
        // account and device the request is for.
        model.loadData(SalesContactsList.DECODER, edper, token,
                new MvpCallBack<SalesContactsList>() {
                    @Override
                    public void onRequestFinish(SalesContactsList response) {
                        view.loadDataSuccess(response);
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        view.loadDataFailed(message);
                    }
                });
    }
}
