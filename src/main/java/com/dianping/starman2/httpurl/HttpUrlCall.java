/*
 * Runs one HTTP request over the platform's HttpURLConnection and wraps the outcome in a Result.
 * execute runs on the caller's thread, and enqueue starts a new thread per call. Both go through
 * requestInner, which opens the connection, applies the client's timeouts and the request headers,
 * reads the status code, and turns an IOException into an exception Result. The connection sits in
 * a volatile field shared with cancel, which sets a flag and disconnects from any thread. The
 * returned body reads straight from the live connection, so it must be consumed before close
 * disconnects it.
 */
package com.dianping.starman2.httpurl;

import com.dianping.starman2.HttpCallback;
import com.dianping.starman2.HttpHeader;
import com.dianping.starman2.HttpLogCall;
import com.dianping.starman2.HttpRequest;
import com.dianping.starman2.HttpResponseBody;
import com.dianping.starman2.Result;
import com.dianping.starman2.log.Logger;
import com.dianping.starman2.log.TimeLog;
import com.dianping.starman2.util.Utils;
import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okio.Buffer;

public class HttpUrlCall extends HttpLogCall {

    static {
        b.a("864a667c2b5a4dc61510840f8957d896");
    }

    private HttpUrlClient mHttpClient;

    /**
     * Set at the start of requestInner and never cleared, so it tells whether a request was
     * started, not whether it finished.
     */
    private volatile boolean isExecuted;
    /**
     * Volatile because cancel may run on a different thread from the one inside requestInner.
     */
    private volatile boolean isCancel;

    /**
     * Null until connect opens it; read by cancel and by the response body, so all of them see the
     * most recently opened connection.
     */
    private volatile HttpURLConnection mConnection;


    HttpUrlCall(HttpUrlClient client, HttpRequest request) {
        super(request);
        mHttpClient = client;
    }

    @Override
    public HttpRequest request() {
        return mRequest;
    }

    @Override
    public Result execute() {
        return requestInner("execute", null);
    }

    @Override
    public void enqueue(final HttpCallback responseHttpCallback) {
        // Each enqueue gets its own new thread rather than a pooled one, and the callback is
        // invoked on that thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                requestInner("enqueue", responseHttpCallback);
            }
        }.start();
    }

    @Override
    public void cancel() {
        isCancel = true;
        // Disconnecting breaks a blocked getResponseCode or read on the worker thread, which then
        // surfaces as an IOException in requestInner; before connect has opened anything, only the
        // flag takes effect.
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }


    @Override
    public boolean isExecuted() {
        return isExecuted;
    }

    @Override
    public boolean isCanceled() {
        return isCancel;
    }

    /**
     * Shared path for execute and enqueue; requestType only labels timing marks and log output.
     * IOExceptions are never thrown to the caller (a MalformedURLException from a bad URL
     * included) but become a Result carrying the exception, and the callback gets the same Result
     * that is returned.
     */
    private Result requestInner(String requestType, HttpCallback responseHttpCallback) {
        isExecuted = true;
        TimeLog timeLog = new TimeLog(getClass());
        Result result;
        try {
            result = connect(requestType, timeLog);
        } catch (IOException e) {
            timeLog.mark(requestType + "-onFailure");
            // The socket is released here because no body is handed out on failure that could
            // close it later.
            if (mConnection != null) {
                mConnection.disconnect();
            }
            result = new Result.Builder().exception(e).build();
        }
        if (responseHttpCallback != null) {
            responseHttpCallback.onResponse(HttpUrlCall.this, result);
        }
        // Runs after the callback returns, so a slow callback delays the log entry.
        logContinue(requestType, timeLog, result, isCanceled());
        return result;
    }

    private Result connect(String requestType, TimeLog timeLog) throws IOException {
        mConnection = (HttpURLConnection) new URL(mRequest.getUrl()).openConnection();
        // The cancel flag is checked once, after the connection object exists but before any
        // network I/O; a later cancel relies on disconnect instead.
        if (isCancel) {
            throw new IOException("Canceled");
        }
        // The client's long values are cast to int, which HttpURLConnection reads as milliseconds.
        mConnection.setConnectTimeout((int) mHttpClient.getConnectTimeout());
        mConnection.setReadTimeout((int) mHttpClient.getReadTimeout());
        // addRequestProperty keeps repeated keys, so a header with several values is sent once per
        // value.
        mRequest.getHeader().headerTravel(new HttpHeader.Traveler() {
            @Override
            public void onHeader(String key, String value) {
                mConnection.addRequestProperty(key, value);
            }
        });
        // getResponseCode is what actually connects and sends the request, so network time and
        // most IOExceptions arise on this line.
        int code = mConnection.getResponseCode();
        timeLog.mark(requestType + "-onResponse");
        return getResponse(requestType, timeLog, code);
    }


    private Result getResponse(String requestType, TimeLog timeLog, int code) throws IOException {
        // getInputStream throws on error statuses, so non-success codes read the error stream
        // instead, which may be null when the server sent no body.
        final InputStream inputStream = Utils.isSuccess(code) ? mConnection.getInputStream() : mConnection.getErrorStream();
        final Map<String, List<String>> header = mConnection.getHeaderFields();
        Result.Builder builder = new Result.Builder();
        builder.code(code);
        builder.requestTime(timeLog.getStartTime());
        // Set here, before any body bytes are read, so body download time is not part of the
        // response time.
        builder.responseTime(timeLog.getStartTime() + timeLog.getTotalTime());
        builder.body(new HttpResponseBody() {
            @Override
            public void close() {
                // Closing disconnects the whole connection, which also ends any stream still being
                // read.
                mConnection.disconnect();
            }

            @Override
            public String string() {
                if (inputStream == null) return "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                try {
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        // readLine drops line terminators, so a body of "a\nb" comes back as "ab";
                        // the reader decodes with the platform default charset.
                        response.append(inputLine);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(getClass(), "HttpUrlCall", "string()", e.toString());
                }
                return response.toString();
            }

            @Override
            public InputStream byteStream() {
                // The raw stream is handed out as is and may be null for an error response without
                // a body.
                return inputStream;
            }

            @Override
            public byte[] bytes() {
                if (inputStream == null) return new byte[0];
                try {
                    // Okio's Buffer drains the stream to its end in one call; the stream itself is
                    // not closed here.
                    Buffer source = new Buffer().readFrom(inputStream);
                    return source.readByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(getClass(), "HttpUrlCall", "bytes()", e.toString());
                    return new byte[0];
                }
            }

            @Override
            public long contentLength() {
                // Looked up with this exact key; a missing header gives -1, and only the first
                // value is used, so ["512"] gives 512.
                List<String> list = header.get("Content-Length");
                if (list == null) {
                    return -1;
                }
                return Long.parseLong(list.get(0));
            }
        });
        builder.header(header);
        return builder.build();
    }
}
