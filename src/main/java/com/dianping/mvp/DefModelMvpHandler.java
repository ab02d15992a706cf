/*
 * Typed counterpart of DefMvpHandler built on ModelRequestHandler. On either reply it first drops
 * the request from the owning BaseModel, then forwards the parsed object, or the failure message's
 * content, to the MvpCallBack.
 */
package com.dianping.mvp;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.paladin.b;

public class DefModelMvpHandler<MODEL> extends ModelRequestHandler<MODEL> {
    MvpCallBack<MODEL> mvpCallBack;
    BaseModel model;

    static {
        b.a("ea70d970e0b8de8036362250d15518b1");
    }

    public DefModelMvpHandler(BaseModel model, MvpCallBack<MODEL> mvpCallBack) {
        super();
        this.model = model;
        this.mvpCallBack = mvpCallBack;
    }

    @Override
    public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
        model.removeRequest(request);
        // A null message or a null result reaches neither callback, so the view may hear nothing
        // for that request.
        if (simpleMsg != null)
            mvpCallBack.onRequestFailed(simpleMsg.content());
    }

    @Override
    public void onRequestFinish(MApiRequest<MODEL> request, MODEL obj) {
        model.removeRequest(request);
        if (obj != null)
            mvpCallBack.onRequestFinish(obj);
    }
}
