/*
 * Adapts array request callbacks to an MVP callback. On finish or failure the request is first
 * detached from the owning model, then the result or the error text is forwarded.
 */
package com.dianping.mvp;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelArrayRequestHandler;
import com.dianping.model.SimpleMsg;
import com.meituan.android.paladin.b;

public class DefModelArrayMvpHandler<ITEM> extends ModelArrayRequestHandler<ITEM> {
    BaseModel model;
    MvpArrayCallBack<ITEM> mvpCallBack;

    static {
        b.a("dd611c17fd77a9690ed4c676f2d5db82");
    }

    public DefModelArrayMvpHandler(BaseModel model, MvpArrayCallBack<ITEM> mvpCallBack) {
        this.model = model;
        this.mvpCallBack = mvpCallBack;
    }


    @Override
    public void onRequestFinish(MApiRequest<ITEM> request, ITEM[] result) {
        model.removeRequest(request);

        // A null result produces no callback at all, so the MVP layer hears nothing about that
        // request.
        if (result != null) {
            mvpCallBack.onRequestFinish(result);
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, SimpleMsg error) {
        model.removeRequest(request);

        // Only a non-null error is forwarded, and only as its content text.
        if (error != null) {
            mvpCallBack.onRequestFailed(error.content());
        }

    }
}
