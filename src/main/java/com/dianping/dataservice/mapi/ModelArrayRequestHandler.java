/*
 * Turns the raw request callbacks into typed model callbacks. A response whose result is a
 * DPObject array is decoded with the request's decoder and handed to the abstract onRequestFinish
 * as a MODEL array. Every other outcome reaches the abstract onRequestFailed as a SimpleMsg taken
 * from response.message(). Both raw callbacks are final, so subclasses only implement the two
 * typed ones.
 */
package com.dianping.dataservice.mapi;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.SimpleMsg;

public abstract class ModelArrayRequestHandler<MODEL> implements RequestHandler<MApiRequest, MApiResponse> {


    @SuppressWarnings("unchecked")
    @Override
    public final void onRequestFinish(MApiRequest request, MApiResponse response) {
        // A null result counts as a failure, and the original response is forwarded unchanged.
        if (response.result() != null) {
            Object object = response.result();
            Object message = null;
            if (object instanceof DPObject[]) {
                if (request.decoder() != null) {
                    try {
                        DPObject[] dpObjects = (DPObject[]) object;
                        MODEL[] models = (MODEL[]) DPObject.decodeToObjectArray(dpObjects, request.decoder());
                        onRequestFinish(request, models);
                        // Returning here skips the shared failure call below, so a successfully
                        // decoded response never reaches onRequestFailed.
                        return;
                    } catch (ArchiveException e) {
                        message = e;
                        e.printStackTrace();
                    }
                } else {
                    message = "request decoder is null,can not decode to module.";
                }
            } else {
                message = "decode to model array require response result is DPObject[].";
            }
            // A wrong result type, a missing decoder or an ArchiveException all end here. The
            // original status code is kept and paired with either the exception or a text message.
            onRequestFailed(request, BasicMApiResponse.message(response.statusCode(), message));
        } else {
            onRequestFailed(request, response);
        }
    }

    @Override
    public final void onRequestFailed(MApiRequest request, MApiResponse response) {
        onRequestFailed(request, response.message());
    }

    public abstract void onRequestFinish(MApiRequest<MODEL> request, MODEL[] models);

    public abstract void onRequestFailed(MApiRequest<MODEL> request, SimpleMsg msg);
}
