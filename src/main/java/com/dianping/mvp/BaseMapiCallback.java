/*
 * Turns the data service's finish and fail callbacks into two abstract hooks that subclasses
 * implement. A finished request goes through handleResponse, which decodes a DPObject result with
 * the request's own decoder and passes the decoded model to onModelResult. A failed request goes
 * through handleFailure, which passes the response's SimpleMsg to onSimpleMsgResult.
 */
package com.dianping.mvp;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

/**
 * MapiCallback 抽象基类.
 */
public abstract class BaseMapiCallback<MODEL> implements RequestListener2 {

    @Override
    public void onRequestFailed(Request2 request, Response2 response) {
        // Both callbacks cast to the MApi types, so a Request2 or Response2 of any other type
        // throws ClassCastException here.
        handleFailure((MApiRequestSpec)request, (MApiResponse) response);
    }

    @Override
    public void onRequestFinish(Request2 request, Response2 response) {
        handleResponse((MApiRequestSpec)request, (MApiResponse) response);
    }

    /**
     * 返回结果为DPObject时，按请求的decoder解析为对应的Model.
     */
    public final void handleResponse(MApiRequestSpec request, MApiResponse response) {
        final Object result = response.result();
        // The checks run in a fixed order: the result must be non-null, then a DPObject, then the
        // request must carry a decoder; only when all three hold is decoding tried.
        if (result != null) {
            final MODEL model;
            if (result instanceof DPObject) {
                if (request.getDecoder() != null) {
                    try {
                        // The cast to MODEL is unchecked, so a mismatch between the decoder's
                        // output and MODEL shows up only where the subclass uses the model.
                        model = (MODEL) ((DPObject) result).decodeToObject(request.getDecoder());
                        onModelResult(request, model);
                    } catch (ArchiveException e) {
                        e.printStackTrace();
                        onModelResult(request, (MODEL) e);
                    }
                } else {
                    onModelResult(request, (MODEL) "request decoder is null,can not decode to module.");
                }

            } else {
                onModelResult(request, (MODEL) "decode to model require response result is DPObject.");
            }
        } else {
            onModelResult(request, (MODEL) "");
        }
    }

    public final void handleFailure(MApiRequestSpec request, MApiResponse response) {
        SimpleMsg msg = response.getMsg();
        onSimpleMsgResult(request, msg);
    }

    public abstract void onSimpleMsgResult(MApiRequestSpec<MODEL> request, SimpleMsg msg);

    public abstract void onModelResult(MApiRequestSpec<MODEL> request, MODEL model);
}
