/*
 * Adapts an OkHttp Response to the HttpResponse model. getBody delegates to readString, and
 * setBody does nothing, so the body cannot be replaced.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.HttpResponse;
import com.squareup.okhttp.Response;

public class OkHttpResponse extends HttpResponse {
    private Response response;

    @Override
    public Object getBody() {
        return readString();
    }

    @Override
    public void setBody(Object object) {
    }

    public OkHttpResponse(Response response) {
        this.response = response;
    }

    public String readString() {
        return null;
    }
}
