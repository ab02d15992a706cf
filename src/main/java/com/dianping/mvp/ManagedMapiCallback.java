/*
 * Wraps a ResultListener so that every callback first drops its request from a shared
 * MapiRequestManager and then forwards the outcome. Errors reach the listener as the message text
 * and results reach it as the model.
 */
package com.dianping.mvp;

import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.model.SimpleMsg;

/**
 * 回调时自动移除请求的MapiCallback.
 */
public class ManagedMapiCallback<MODEL> extends BaseMapiCallback<MODEL> {

    MapiRequestManager requestManager;
    ResultListener<MODEL> listener;

    static {
        com.meituan.android.paladin.b.a("ea70d970e0b8de8036362250d15518b1");
    }

    public ManagedMapiCallback(MapiRequestManager requestManager, ResultListener<MODEL> listener) {
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    public void onSimpleMsgResult(MApiRequestSpec request, SimpleMsg msg) {
        // The request is removed before the listener runs, so a listener that starts the same
        // request again is tracked afresh. A null msg is not passed on.
        requestManager.removeRequest(request);
        if (msg != null) {
            listener.onError(msg.content());
        }

    }

    @Override
    public void onModelResult(MApiRequestSpec<MODEL> request, MODEL model) {
        requestManager.removeRequest(request);
        // A null model is not forwarded, so the listener hears nothing in that case.
        if (model != null) {
            listener.onResult(model);
        }
    }

}
