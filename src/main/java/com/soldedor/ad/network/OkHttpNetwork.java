/*
 * Sends HttpRequest objects synchronously over one OkHttp client that every instance shares.
 * execute turns the request into an OkHttp Request through buildRequest, runs the call on the
 * calling thread and wraps the reply in OkHttpResponse. A failure while building or sending yields
 * null rather than an exception. The client is created by the first constructor call and reused by
 * all later instances.
 */
package com.soldedor.ad.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.soldedor.ad.network.model.HttpResponse;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class OkHttpNetwork implements HttpService {
    private static String TAG = "MidasHttpClient";

    @Deprecated
    public OkHttpNetwork() {
        initClient();
    }

    public OkHttpNetwork(Context context) {
        this.context = context;
        initClient();
    }

    private Context context;

    /**
     * Static, so all instances share one client and its connection pool.
     */
    protected static volatile OkHttpClient client;

    private void initClient() {
        // Later constructions see a non-null client and skip this, reusing the existing socket
        // factory.
        if (client == null) {
            client = new OkHttpClient();
            client.setSslSocketFactory(createSslSocketFactory());
        }
    }

    /**
     * Tags the OkHttp request with the original HttpRequest so the call can be traced back to it.
     * Returns null if any step throws, for example on a malformed URL or when the package whose
     * version is read is not installed.
     */
    private Request buildRequest(final HttpRequest request) {
        Request.Builder builder = new Request.Builder().tag(request);
        MediaType mediaType;

        try {
            if (request.getHeaders() != null) {
                Iterator<String> iterator = request.getHeaders().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Headers whose value is null or has an empty string form are skipped; all
                    // other values are sent in their toString form.
                    if (request.getHeaders().get(key) != null) {
                        if (!TextUtils.isEmpty(request.getHeaders().get(key).toString())) {
                            builder.addHeader(key, request.getHeaders().get(key).toString());
                        }
                    }
                }
            }

            // A User-Agent is added only when a Context is known, so the deprecated no-argument
            // constructor sends none.
            if (context != null) {
                String packageName = context.getPackageName();
                String userAgent;
                // The agent prefix and the package whose version is read depend on whether the
                // host app is the one package checked here. Any other host reads the other
                // package's version and falls into the catch below if that package is absent.
                if (TextUtils.equals(packageName, "com.sankuai.meituan")) {
                    userAgent = "iexampleapp/" + context.getPackageManager().getPackageInfo("com.sankuai.meituan", 16384).versionName;
                } else {
                    userAgent = "exampleapp/" + context.getPackageManager().getPackageInfo("com.dianping.v1", 16384).versionName;
                }
                // The result has the shape prefix/<versionName>(Android;Android
                // <release>;Scale/3.00). The scale part is fixed text, not read from the display.
                userAgent += "(Android;Android " + Build.VERSION.RELEASE + ";Scale/3.00)";
                builder.addHeader("User-Agent", userAgent);
            }

            builder.url(request.getUrl());

            // A non-empty body makes this a POST with the request's content type; otherwise the
            // builder's default GET is used.
            if (!TextUtils.isEmpty(request.getBody())) {
                mediaType = MediaType.parse(request.getContentType());
                builder.post(RequestBody.create(mediaType, request.getBody()));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
        // Set on every successfully built request, so a stored response must be validated with the
        // server before use.
        builder.cacheControl(new com.squareup.okhttp.CacheControl.Builder().noCache().build());
        return builder.build();
    }

    @Override
    public HttpResponse execute(final HttpRequest request, String cacheToken) {
        if (request == null) {
            return null;
        }
        Request req = this.buildRequest(request);
        if (req == null) {
            return null;
        }
        Response res;
        try {
            // Blocks the calling thread until the response arrives, so this must not run on
            // Android's main thread.
            res = client.newCall(req).execute();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
        return new OkHttpResponse(res);
    }

    /**
     * Builds a TLS socket factory with no client key managers and a fresh SecureRandom; it is
     * installed once, when the shared client is first created.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers select the platform's default certificate validation
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;

    }
}
