/*
 * Creates HttpUrlCall objects for requests, keeps each one it hands out so release can cancel them
 * all, and passes the HttpClient's timeouts on to those calls.
 */
package com.dianping.starman2.httpurl;

import android.os.Build;

import com.dianping.starman2.HttpClient;
import com.dianping.starman2.HttpRequest;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class HttpUrlClient implements HttpClient.Client<HttpUrlCall> {

    static {
        b.a("3ea90ef7a91412448e3c0837d5143334");
    }

    private HttpClient client;
    /**
     * Created lazily and grown by every newCall; only release clears it, so finished calls stay
     * referenced until then.
     */
    private List<HttpUrlCall> callList;
    @Override
    public void initClient(HttpClient client) {
        this.client = client;
        // Build.VERSION.SDK is a string, hence the parse; below Froyo, keep-alive is turned off
        // process-wide through the http.keepAlive system property.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    @Override
    public HttpUrlCall newCall(HttpRequest request) {
        HttpUrlCall httpUrlCall = new HttpUrlCall(this, request);
        if (callList == null) {
            callList = new ArrayList<>();
        }
        callList.add(httpUrlCall);
        return httpUrlCall;
    }

    @Override
    public void release() {
        if (callList != null) {
            for (HttpUrlCall call : callList) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
            // A later newCall starts a fresh list.
            callList = null;
        }
    }

    /**
     * initClient must have run first, otherwise client is null here.
     */
    public long getConnectTimeout() {
        return client.getConnectTimeout();
    }

    public long getReadTimeout() {
        return client.getReadTimeout();
    }
}
