/*
 * OkHttp callback that ignores both outcomes, for asynchronous calls whose result needs no
 * handling.
 */
package com.soldedor.ad.network;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class EmptyCallback implements com.squareup.okhttp.Callback {
    EmptyCallback() {
    }

    @Override
    public void onFailure(Request request, IOException e) {}

    @Override
    public void onResponse(Response response) throws IOException {}
}
