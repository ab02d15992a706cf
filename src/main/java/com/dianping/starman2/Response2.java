/*
 * Result of one HTTP call, whether a server reply, a cache hit or a failure turned into a negative
 * code. ResponseBuilder starts with code -1, success false, empty headers and an empty body.
 * setCode derives success from the code and setException derives the code from the exception, so
 * whichever of the two runs last decides the code. The built response owns its body, which close
 * releases.
 */
package com.dianping.starman2;

import android.support.annotation.NonNull;

import com.dianping.starman2.util.FakeIOException;
import com.dianping.starman2.util.HttpUtil;

import java.io.Closeable;
import java.util.List;

public class Response2 implements Closeable {

    static {
        com.meituan.android.paladin.b.a("3366eb118f8b442da94a892a16e966db");
    }

    private boolean success;
    private final int code;
    private ResponseBody2 body;
    private Headers2 headers;
    private boolean cache;
    private long requestTime;
    private long responseTime;
    private Exception exception;

    private Response2(ResponseBuilder builder) {
        this.success = builder.success;
        this.code = builder.code;
        this.body = builder.body;
        this.headers = builder.headers;
        this.cache = builder.cache;
        this.requestTime = builder.requestTime;
        this.responseTime = builder.responseTime;
        this.exception = builder.exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public ResponseBody2 getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public Headers2 getHeaders() {
        return headers;
    }

    public boolean isCache() {
        return cache;
    }

    /**
     * Plain difference of the two stamps: requestTime 1000 and responseTime 1350 give 350, and if
     * neither is set the result is 0.
     */
    public long getSpendTime() {
        return responseTime - requestTime;
    }

    /**
     * True only for -1500 and -1501, the codes ErrorCodes matches by class and message.
     */
    public boolean isErrorCode() {
        return ErrorCodes.isKnownCode(code);
    }

    @Override
    public void close() {
        body.close();
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "success:" + success + "\n" +
                "code:" + code + "\n" +
                "contentLength:" + body.contentLength() + "\n" +
                "spendTime:" + getSpendTime() + "\n" +
                "isCache:" + isCache() + "\n" +
                "requestTime:" + requestTime + "\n" +
                "responseTime:" + responseTime + "\n" +
                "header:" + headers + "\n" +
                "exception:" + exception + "\n" +
                "}";
    }

    public static class ResponseBuilder {

        private boolean success;
        /**
         * Stays -1 if neither setCode nor setException is called.
         */
        private int code = -1;
        private ResponseBody2 body;
        private Headers2 headers;
        private boolean cache;
        private long requestTime;
        private long responseTime;
        private Exception exception;

        public ResponseBuilder() {
            headers = new Headers2();
            body = new ResponseBody2.EmptyBody();
        }

        /**
         * A FakeIOException is unwrapped to its realException, so the real cause is stored and
         * coded; if that cause is null the code becomes -1303. For example, a
         * SocketTimeoutException gives -1405, and success then follows from HttpUtil.isSuccessCode
         * for that code.
         */
        public ResponseBuilder setException(Exception e) {
            if (e instanceof FakeIOException) {
                this.exception = ((FakeIOException) e).realException;
            } else {
                this.exception = e;
            }
            setCode(ErrorCodes.getErrorCode(this.exception));
            return this;
        }

        /**
         * Always recomputes success, so calling it after setException replaces the
         * exception-derived code and success flag but keeps the stored exception.
         */
        public ResponseBuilder setCode(int code) {
            this.code = code;
            this.success = HttpUtil.isSuccessCode(code);
            return this;
        }

        public ResponseBuilder setBody(ResponseBody2 body) {
            this.body = body;
            return this;
        }

        /**
         * Values for a repeated key are merged into the first list passed for it, as Headers2.add
         * does.
         */
        public ResponseBuilder addHeader(String key, List<String> values) {
            headers.add(key, values);
            return this;
        }

        public ResponseBuilder setCache(boolean b) {
            this.cache = b;
            return this;
        }

        public ResponseBuilder setRequestTime(long requestTime) {
            this.requestTime = requestTime;
            return this;
        }

        public ResponseBuilder setResponseTime(long responseTime) {
            this.responseTime = responseTime;
            return this;
        }

        public Response2 build() {
            return new Response2(this);
        }

    }

}
