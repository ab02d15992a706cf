/*
 * Adapts one HttpRequest to an OkHttp call and turns OkHttp responses into Result objects. The
 * constructor builds the OkHttp request and call up front; if that fails, the failure is kept as
 * mErrorResult and each later execute or enqueue returns it without touching the network. execute
 * is synchronous; enqueue registers a CallBack with the owning OkClient so the client's
 * interceptor can report when this call really starts running, and removes it once OkHttp reports
 * a response or failure. Executed and canceled state come from the underlying OkHttp call.
 */
package com.dianping.starman2.okhttp;

import com.dianping.starman2.Code;
import com.dianping.starman2.HttpCallback;
import com.dianping.starman2.HttpHeader;
import com.dianping.starman2.HttpLogCall;
import com.dianping.starman2.HttpRequest;
import com.dianping.starman2.HttpResponseBody;
import com.dianping.starman2.Result;
import com.dianping.starman2.StarmanEnv;
import com.dianping.starman2.log.Logger;
import com.dianping.starman2.log.Monitor;
import com.dianping.starman2.log.TimeLog;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkCall extends HttpLogCall {

    static {
        b.a("6b055e972c50999df667ea7d678aa1f5");
    }

    private OkHttpClient mRealClient;
    private OkClient mClient;

    private Call mRealCall;
    private Request mRealRequest;

    /**
     * Non-null only when building the request or call failed, in which case mRealCall may be null
     * and must not be used.
     */
    private Result mErrorResult;

    OkCall(OkClient client, OkHttpClient realClient, HttpRequest request) {
        super(request);
        mClient = client;
        mRealClient = realClient;

        TimeLog timeLog = new TimeLog(getClass());
        // Caught broadly because, for example, Request.Builder.url throws IllegalArgumentException
        // for an invalid URL; the failure is logged under the newCall label.
        try {
            mRealRequest = getRealRequest(request);
            mRealCall = mRealClient.newCall(mRealRequest);
        } catch (Exception e) {
            timeLog.mark("newCall-onFailure");
            mErrorResult = new Result.Builder().exception(e).build();
            logContinue("newCall", timeLog, mErrorResult, isCanceled());
        }
    }

    @Override
    public HttpRequest request() {
        return mRequest;
    }

    @Override
    public Result execute() {
        // Returns the construction failure so that a possibly null mRealCall is never touched.
        if (mErrorResult != null) {
            return mErrorResult;
        }
        TimeLog timeLog = new TimeLog(getClass());
        Result result;
        try {
            // OkHttp allows each call to run once, so an OkCall can be executed or enqueued only
            // once in total.
            Response response = mRealCall.execute();
            timeLog.mark("execute-onResponse");
            result = getResponse(response);
        } catch (IOException e) {
            timeLog.mark("execute-onFailure");
            result = new Result.Builder().exception(e).build();
        }

        logContinue("execute", timeLog, result, isCanceled());
        return result;

    }

    @Override
    public void enqueue(final HttpCallback responseHttpCallback) {
        if (mErrorResult != null) {
            // A construction failure is delivered synchronously on the caller's thread, and
            // onExecuteStart is never called for it.
            responseHttpCallback.onResponse(this, mErrorResult);
            return;
        }
        final TimeLog timeLog = new TimeLog(getClass());
        // Every registered CallBack hears about every call passing the client's interceptor, so
        // the equals check keeps only this call.
        final OkClient.CallBack callBack = new OkClient.CallBack() {
            @Override
            public void onSurfaceIntercept(Call call) {
                if (mRealCall.equals(call)) {
                    timeLog.mark("onExecuteStart");
                    responseHttpCallback.onExecuteStart(OkCall.this);
                }
            }
        };
        // Registered before enqueue so the interceptor cannot run for this call before the
        // listener exists.
        mClient.addCallBack(callBack);
        mRealCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                timeLog.mark("enqueue-onResponse");
                Result result = getResponse(response);
                // Runs on an OkHttp dispatcher thread; the body stays open until the caller reads
                // or closes it.
                responseHttpCallback.onResponse(OkCall.this, result);
                logContinue("enqueue", timeLog, result, isCanceled());
                // Removed in both branches so the client's callback list does not keep growing
                // with finished calls.
                mClient.removeCallBack(callBack);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                timeLog.mark("enqueue-onFailure");
                e.printStackTrace();
                Result result = new Result.Builder().exception(e).build();
                responseHttpCallback.onResponse(OkCall.this, result);
                logContinue("enqueue", timeLog, result, isCanceled());
                mClient.removeCallBack(callBack);
            }
        });
    }

    @Override
    public void cancel() {
        // mRealCall is null when construction failed; cancel then does nothing.
        if (mRealCall != null) {
            mRealCall.cancel();
            Logger.info(getClass(), "OkCall", "OkCall", "cancel");
        }
    }

    @Override
    public boolean isExecuted() {
        // Both this and isCanceled report false when construction failed.
        return mRealCall != null && mRealCall.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return mRealCall != null && mRealCall.isCanceled();
    }

    private Request getRealRequest(HttpRequest request) {
        final Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        // addHeader keeps repeated keys, one header line per value.
        request.getHeader().headerTravel(new HttpHeader.Traveler() {
            @Override
            public void onHeader(String key, String value) {
                builder.addHeader(key, value);
            }
        });
        return builder.build();
    }

    private Result getResponse(Response response) {
        Result.Builder builder = new Result.Builder();
        builder.code(response.code());

        // These times are OkHttp's own send and receive timestamps, not TimeLog values.
        builder.requestTime(response.sentRequestAtMillis());
        builder.responseTime(response.receivedResponseAtMillis());
        // Counts as cached only when served purely from cache; a conditional hit revalidated over
        // the network also has a network response and counts as not cached.
        builder.isCache(response.cacheResponse() != null && response.networkResponse() == null);
        final ResponseBody body = response.body();
        builder.body(new HttpResponseBody() {
                         @Override
                         public void close() {
                             body.close();
                         }

                         @Override
                         public String string() {
                             try {
                                 // ResponseBody.string reads the whole body and closes it, so
                                 // string, bytes and byteStream together can consume the body only
                                 // once.
                                 return body.string();
                             } catch (Exception e) {
                                 e.printStackTrace();
                                 Logger.error(getClass(), "OkCall", "OkCall", "string() Exception" + e.toString());
                                 return "";
                             }
                         }

                         @Override
                         public InputStream byteStream() {
                             return body.byteStream();

                         }

                         @Override
                         public byte[] bytes() {
                             // Times only the body download, reported as httpdownload_read with
                             // status 200 and the byte count on success, or the code from
                             // Code.getCode and zero bytes on failure.
                             TimeLog timeLog = new TimeLog(OkCall.class);
                             try {
                                 byte[] bytes = body.bytes();
                                 timeLog.mark("bytes").report("bytes read " + bytes.length, false);
                                 // Monitor's constructor uses StarmanEnv.appContext, so reporting
                                 // is skipped while no context is set.
                                 if (StarmanEnv.appContext != null) {
                                     new Monitor().pv4("httpdownload_read", 200, bytes.length, (int)timeLog.getTotalTime());
                                 }
                                 return bytes;
                             } catch (Exception e) {
                                 e.printStackTrace();
                                 int code = Code.getCode(e);
                                 String msg = "bytes() IOException:code = " + code + " " + e.toString();
                                 timeLog.mark("error").report(msg, true);
                                 Logger.error(getClass(), "OkCall", "OkCall", msg);
                                 if (StarmanEnv.appContext != null) {
                                     new Monitor().pv4("httpdownload_read", code, 0, (int)timeLog.getTotalTime());
                                 }
                             }
                             // A failed read returns an empty array rather than throwing.
                             return new byte[0];
                         }

                         @Override
                         public long contentLength() {
                             // -1 when the length is unknown.
                             return body.contentLength();
                         }
                     }
        );

        Headers headers = response.headers();
        Set<String> names = headers.names();
        for (String name : names) {
            List<String> strings = headers.values(name);
            // The full list of values for the name comes from response.headers(name).
            if (strings.size() > 0) {
                builder.header(name, response.headers(name));
            }
        }
        return builder.build();
    }

}
