/*
 * OkHttp interceptor that runs each call, checks both the HTTP status and a JSON "status" field in
 * the body, and reports every outcome to the monitor. intercept measures request and response
 * sizes, rejects unsuccessful HTTP responses, unzips gzip bodies and reads the body without
 * consuming it. Each failure becomes an IOException along with a recorded status code. When an
 * application context exists, the finally block sends timing, sizes and that code.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.mapcore.preference.MapPreference;
import com.sankuai.meituan.mapsdk.mapcore.utils.MapLog;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitorInterceptor implements Interceptor {
    static {
        com.meituan.android.paladin.b.a("b90d511025ac851009bcbed997143f66");
    }

    private static final Charset utf8 = Charset.forName("UTF-8");

    public NetworkMonitorInterceptor() {
    }

    private static boolean hasResponseBody(Response response) {
        if ("HEAD".equals(response.request().method())) {
            return false;
        } else {
            int responseCode = response.code();
            // A code outside 1xx, other than 204 and 304, counts as having a body. For 1xx, 204 or
            // 304, a body is assumed only with a Content-Length or chunked transfer, so a 204 with
            // neither gives false.
            return (responseCode < 100 || responseCode >= 200) && responseCode != 204 && responseCode != 304 ? true : getContentLength(response) != -1L || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
        }
    }

    private static int requestSize(Request request) {
        int size = 0;
        size += request.headers().toString().getBytes(utf8).length;
        RequestBody body = request.body();
        if (body != null) {
            try {
                // The long length is cast to int. A value of -1 means unknown and adds nothing,
                // and an IOException leaves only the header bytes counted.
                int contentLength = (int) body.contentLength();
                if (contentLength != -1) {
                    size += contentLength;
                }
            } catch (IOException e) {
                //ignore
            }
        }
        return size;
    }

    private static int responseSize(Response response) {
        int size = 0;
        size += response.headers().toString().getBytes(utf8).length;
        ResponseBody body = response.body();
        if (body != null) {
            try {
                BufferedSource source = body.source();
                // Pulls the whole body into the buffer and reads a clone, so the real body stays
                // unread for later steps. The count covers the raw body, possibly still gzip,
                // decoded and then re-encoded as UTF-8.
                source.request(Long.MAX_VALUE);
                size += source.buffer().clone().readString(utf8).getBytes(utf8).length;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        long requestTime = System.currentTimeMillis();
        int requestSize = 0;
        int responseSize = 0;
        long responseTime = requestTime;
        // Integer.MIN_VALUE means no failure was recorded, and the finally block reports it as
        // 1200.
        int statusCode = Integer.MIN_VALUE;
        Request request = chain.request();

        try {
            response = chain.proceed(request);
            // Sizes are taken before the success check, so failed HTTP responses still report
            // them.
            requestSize = requestSize(request);
            responseSize = responseSize(response);
            statusCode = Integer.MIN_VALUE;
            if (!response.isSuccessful()) {
                response.close();
                throw new NetworkErrorException(response.code() + ":" + response.message());
            }
            // Set only after a successful HTTP status, so a failure reports a duration of 0.
            responseTime = System.currentTimeMillis();

            // Decompressing first means the JSON parse sees plain text even for gzip responses.
            response = decompressGzip(request, response);
            BufferedSource source = response.body().source();
            source.request(Long.MAX_VALUE);
            // Reading a clone leaves the body intact for the caller, who receives this response.
            String responseStr = source.buffer().clone().readString(utf8);
            MapLog.logDebug(responseStr);
            JSONObject jsonObject = new JSONObject(responseStr);
            int errorCode = jsonObject.getInt("status");
            // A JSON status other than 200 fails the call even after HTTP success. The catch below
            // handles this IOException, so status 401 with msg "denied" is recorded as 1401.
            if (errorCode != 200) {
                String msg = jsonObject.getString("msg");
                response.close();
                throw new IOException(errorCode + ":" + msg);
            }
        } catch (NetworkErrorException e) {
            // Set before the rethrow so the finally block reports the raw HTTP code, such as 500.
            statusCode = response.code();
            throw new IOException("网络异常");
        } catch (JSONException e1) {
            // 997 marks a body that is not JSON or lacks the status or msg field.
            statusCode = 997;
            response.close();
            throw new IOException("json解析异常");
        } catch (IOException e) {
            // A message of the form "code:msg" carries the server status
            String msg = e.getMessage();
            String[] split = msg == null ? new String[0] : msg.split(":");
            // Example: "401:denied" splits into two parts with digits first, giving 1401. Failures
            // from proceed, messages with a second colon and any other text fall to 998 with a
            // generic message.
            if (split.length == 2 && TextUtils.isDigitsOnly(split[0])) {
                statusCode = Integer.parseInt(split[0]) + 1000;
                throw new IOException(msg);
            } else {
                statusCode = 998;
                throw new IOException("网络异常");
            }
        } finally {
            // Runs on success and failure alike. Without an application context, nothing is
            // reported.
            Context applicationContext = MapsInitializer.getApplicationContext();
            if (applicationContext != null) {
                DianpingMonitor mapMonitor = DianpingMonitor.getInstance(applicationContext,
                        MapPreference.getInstance(applicationContext).getAppId());
                mapMonitor.pv3(requestTime,
                        request.url().host() + request.url().encodedPath(), 0,
                        8,
                        statusCode == Integer.MIN_VALUE ? 1200 : statusCode,
                        requestSize,
                        responseSize,
                        (int) (responseTime - requestTime), null);
            }
        }
        return response;
    }

    /**
     * Only gzip-encoded responses that have a body are rewritten. Content-Encoding and
     * Content-Length are dropped because they describe the compressed bytes, and the body becomes
     * a decompressing stream. Other responses only get the request attached.
     */
    private Response decompressGzip(Request request, Response response) throws IOException {
        Response.Builder builder = response.newBuilder().request(request);
        if ("gzip".equalsIgnoreCase(response.header("Content-Encoding")) && hasResponseBody(response)) {
            GzipSource gzipSource = new GzipSource(response.body().source());
            Headers strippedHeaders = response.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
            builder.headers(strippedHeaders);
            builder.body(new HeadersResponseBody(strippedHeaders, Okio.buffer(gzipSource)));
        }

        return builder.build();
    }

    private static long getContentLength(Response response) {
        String contentLengthString = response.headers().get("Content-Length");
        return HeadersResponseBody.parseContentLength(contentLengthString);
    }
}
