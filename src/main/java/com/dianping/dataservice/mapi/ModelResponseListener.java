/*
 * Turns a finished MApi response into an array of decoded models for subclasses, and reports
 * failures through onMessage. onRequestFinish casts to the MApi types and calls handleResponse. A
 * non-null first result that is a DPObject[], on a request that has a decoder, leads to onModels.
 * A wrong type, a missing decoder or a decoding error becomes an error message instead. A null
 * first result, like onRequestFailed, passes the response's own message.
 */
package com.dianping.dataservice.mapi;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.impl.MApiErrorResponse;
import com.dianping.model.SimpleMsg;

/**
 * <p>
 * 抽象RequestListener2, 屏蔽标准MApi返回的数据格式,直接将model返回. <p/>
 * </p>
 */
public abstract class ModelResponseListener<MODEL> implements RequestListener2 {

    @Override
    public void onRequestFinish(Request2 request, Response2 response) {
        // The casts assume MApiRequestSpec and MApiResponse; other types throw ClassCastException.
        handleResponse((MApiRequestSpec) request, (MApiResponse) response);
    }

    @Override
    public void onRequestFailed(Request2 request, Response2 error) {
        handleFailure((MApiRequestSpec) request, (MApiResponse) error);
    }


    public final void handleResponse(MApiRequestSpec request, MApiResponse response) {
        if (response.getFirst() != null) {
            Object error;
            Object object = response.getFirst();
            // A single DPObject, rather than an array, is rejected here.
            if (object instanceof DPObject[]) {
                if (request.getDecoder() != null) {
                    DPObject[] dpObjArr = (DPObject[]) object;
                    try {
                        onModels(request, (MODEL[]) DPObject.decodeArray(dpObjArr, request.getDecoder()));
                        return;
                    } catch (ArchiveException e) {
                        error = e;
                        e.printStackTrace();
                    }
                } else {
                    error = "request decoder is null,can not decode to module.";
                }
            } else {
                error = "decode to model array require response result is DPObject[].";
            }
            // The error, either an ArchiveException or a text, is wrapped with the response type
            // by MApiErrorResponse.create.
            onMessage(request, MApiErrorResponse.create(response.getType(), error));
        } else {
            handleFailure(request, response);
        }

    }

    public final void handleFailure(MApiRequestSpec request, MApiResponse response) {
        onMessage(request, response.getMsg());
    }

    /**
     * 请求失败或结果无法解码时回调
     */
    public abstract void onMessage(MApiRequestSpec<MODEL> request, SimpleMsg message);

    /**
     * 结果解码为model数组后回调
     */
    public abstract void onModels(MApiRequestSpec<MODEL> request, MODEL[] dpObjArr);


}
