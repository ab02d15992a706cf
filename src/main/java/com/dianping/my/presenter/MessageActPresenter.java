/*
 * Connects a MessageActContract view to a MessageActModel. loadData hands the request and shop id
 * to the model with a SalesContactsList decoder, and the listener forwards the decoded list or the
 * error message to the view. execute tears the model down.
 */
package com.dianping.my.presenter;

import com.dianping.model.MessageActModel;
import com.dianping.model.SalesContactsList;
import com.dianping.mvp.ResultListener;
import com.dianping.my.view.MessageActContract;
import com.meituan.android.paladin.b;

public class MessageActPresenter implements MessageActContract.Presenter {

    MessageActContract.View view;
    MessageActModel model;

    static {
        b.a("c018006d031441767e95f6620b9d7e09");
    }

    public MessageActPresenter(MessageActContract.View view) {
        this.view = view;
        model = new MessageActModel();
    }

    @Override
    public void loadData(String request,String shopId) {
        model.loadData(SalesContactsList.DECODER, request,shopId, new ResultListener<SalesContactsList>() {
            @Override
            public void onResult(SalesContactsList data) {
                view.loadDataSuccess(data);
            }

            @Override
            public void onError(String errMsg) {
                view.loadDataFailed(errMsg);
            }
        });
    }

    @Override
    public void execute() {
        // The model is created once in the constructor and never replaced, so a loadData after
        // execute reuses this same destroyed model.
        model.onDestroy();
    }
}
