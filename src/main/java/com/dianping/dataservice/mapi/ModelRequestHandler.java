/*
 * Adapts the raw two-callback RequestHandler to a typed one: the final onRequestFinish decodes a
 * DPObject result with the request's decoder and hands the model on. Every other path ends in the
 * typed onRequestFailed with a SimpleMsg.
 */
package com.dianping.dataservice.mapi;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.SimpleMsg;

/**
 * Turns a raw response into one typed model, as ModelArrayRequestHandler does for arrays.
 * Subclasses implement only the MODEL-typed callbacks.
 */
public abstract class ModelRequestHandler<MODEL> implements RequestHandler<MApiRequest, MApiResponse> {

    @SuppressWarnings("unchecked")
    @Override
    public final void onRequestFinish(MApiRequest request, MApiResponse response) {
        // A null result goes to the failure path unchanged. A result that cannot become a model
        // becomes a failure from BasicMApiResponse.message, whose text is a Throwable's getMessage
        // or the String.
        if (response.result() != null) {
            Object object = response.result();
            Object message;
            if (object instanceof DPObject) {
                if (request.decoder() != null) {
                    try {
                        onRequestFinish(request, (MODEL) ((DPObject) object).decodeToObject(request.decoder()));
                        return;
                    } catch (ArchiveException e) {
                        message = e;
                    }
                } else {
                    message = "request decoder is null,can not decode to module.";
                }
            } else {
                message = "decode to model require response result is DPObject.";
            }
            onRequestFailed(request, BasicMApiResponse.message(response.statusCode(), message));
        } else {
            onRequestFailed(request, response);
        }
    }

    @Override
    public final void onRequestFailed(MApiRequest request, MApiResponse response) {
        // For a BasicMApiResponse, msg is the error when it is a SimpleMsg, ERROR_NETWORK for any
        // other error, and null when there is no error.
        onRequestFailed(request, response.message());
    }

    public abstract void onRequestFinish(MApiRequest<MODEL> request, MODEL result);

    public abstract void onRequestFailed(MApiRequest<MODEL> request, SimpleMsg msg);
}
