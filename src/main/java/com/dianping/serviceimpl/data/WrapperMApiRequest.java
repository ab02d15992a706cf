package com.dianping.serviceimpl.data;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.mapi.MApiRequest;

import java.util.List;

/**
 * A request sent in place of another: the same URL, method, body, cache and decoder, with the
 * headers a subclass may change (headers() is what is sent).
 */
public class WrapperMApiRequest extends MApiRequest {

    private final MApiRequest realRequest;

    @SuppressWarnings("unchecked")
    public WrapperMApiRequest(MApiRequest realRequest) {
        super(realRequest.url(), realRequest.method(), realRequest.input(), realRequest.getCacheType(),
                realRequest.isCacheEnabled(), realRequest.getMaxAge(), realRequest.headers(), realRequest.timeout(),
                realRequest.decoder());
        this.realRequest = realRequest;
    }

    /** The request this one was made from. */
    public MApiRequest realRequest() {
        return realRequest;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers();
    }

    @Override
    public List<NameValuePair> headers() {
        return super.getHeaders();
    }
}
