/*
 * Builds a new HTTP client on each call, with a thread-safe connection manager so that requests on
 * several threads can share it, and with timeouts.
 */
package com.meituan.android.paycommon.lib.request;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** Makes the pay SDK's HTTP client: one that several requests may use at once, with timeouts. */
public class HttpClientFactory {

    public static AbstractHttpClient get(Context context) {
        HttpParams params = new BasicHttpParams();
        // 15000 ms: connecting may take up to 15 s, and a read may wait up to 15 s for data.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        DefaultHttpClient base = new DefaultHttpClient();
        // A default client is built only to lend its scheme registry, so the pooled manager serves
        // the same schemes it would.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, base.getConnectionManager().getSchemeRegistry());
        return new DefaultHttpClient(manager, params);
    }
}
