/*
 * Casts each successful response result to DPObject and hands it to the callback, and turns a
 * failure into the message text, or null when the response has no message. DefMvpHandler has
 * already removed the request from the model before these hooks run.
 */
package com.dianping.mvp;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.meituan.android.paladin.b;

/**
 * Passes DPObject results to the callback. A null result gives no finish callback.
 */
public class DefDpObjectMvpHandler extends DefMvpHandler {
    static {
        b.a("f91065c9addf42d7e9a08c554d979ba8");
    }

    public DefDpObjectMvpHandler(BaseModel model, MvpCallBack<DPObject> mvpCallBack) {
        super(model, mvpCallBack);
    }

    @Override
    public void onMvpRequestFinish(MApiRequest request, MApiResponse response) {
        if (response.result() != null)
            mvpCallBack.onRequestFinish((DPObject) response.result());
    }

    @Override
    public void onMvpRequestFailed(MApiRequest request, MApiResponse response) {
        mvpCallBack.onRequestFailed(response.message() != null ? response.message().content() : null);
    }
}
