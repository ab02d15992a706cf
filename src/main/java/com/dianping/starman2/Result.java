/*
 * Outcome of one HTTP call: a status or error code, body, headers, cache flag, timestamps and any
 * exception. Builder derives success from the code through Utils.isSuccess, and exception() also
 * derives the code through Code.getCode. Whichever of code() or exception() runs last therefore
 * decides both values. canIgnore and the logging in HttpLogCall read these values after build.
 */
package com.dianping.starman2;

import android.support.annotation.NonNull;

import com.dianping.starman2.util.FakeIOException;
import com.dianping.starman2.util.Utils;
import com.meituan.android.paladin.b;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

public class Result implements Closeable {
    /**
     * Never set on its own; it always follows the latest code through Utils.isSuccess.
     */
    private boolean success;
    private final int code;

    private HttpResponseBody body;
    private HttpHeader header;

    private boolean isCache;
    private long requestTime;
    private long responseTime;

    private Exception exception;

    static {
        b.a("3366eb118f8b442da94a892a16e966db");
    }

    /**
     * 请使用Result.Builder替代
     */
    private Result(Builder builder) {
        success= builder.success;
        code = builder.code;
        body = builder.body;
        header = builder.header;
        isCache = builder.isCache;
        requestTime = builder.requestTime;
        responseTime = builder.responseTime;
        exception = builder.exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public HttpResponseBody body() {
        return this.body;
    }

    public int code() {
        return code;
    }

    public HttpHeader header() {
        return header;
    }

    public boolean isCache() {
        return this.isCache;
    }

    public long requestTime() {
        return this.requestTime;
    }

    public long responseTime() {
        return this.responseTime;
    }

    /**
     * E.g. requestTime 1,000 and responseTime 1,250 give 250; if neither is set, both are 0 and
     * the result is 0.
     */
    public long spendTime() {
        return responseTime - requestTime;
    }

    public Exception exception() {
        return exception;
    }

    /**
     * True only for -1500 and -1501, which getCode gives for an IOException "Canceled" or an
     * IllegalStateException "released".
     */
    public boolean canIgnore() {
        return Code.canIgnore(code);
    }

    /**
     * Delegates to the body. EmptyBody does nothing here, but a null passed to body() would make
     * this throw.
     */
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
                "spendTime:" + spendTime() +"\n" +
                "isCache:" + isCache() +"\n" +
                "requestTime:" + requestTime + "\n" +
                "responseTime:" + responseTime + "\n" +
                "header:" + header + "\n" +
                "exception:" + exception + "\n" +
                '}';
    }

    public static class Builder {
        private boolean success;
        /**
         * Stays -1 when neither code() nor exception() is called.
         */
        private int code = -1;

        private HttpHeader header;
        private HttpResponseBody body;

        private boolean isCache;
        private long requestTime;
        private long responseTime;

        private Exception exception;

        /**
         * Starting with an empty header and EmptyBody lets header(), body(), close and toString
         * work without setup.
         */
        public Builder() {
            header = new HttpHeader();
            body = new HttpResponseBody.EmptyBody();
        }

        /**
         * A FakeIOException is unwrapped to its realException before mapping, so the stored
         * exception and code reflect the wrapped cause. A null argument stores null and sets code
         * -1303, and a SocketTimeoutException sets -1405.
         */
        public Builder exception(Exception e) {
            if (e instanceof FakeIOException) {
                exception = ((FakeIOException) e).realException;
            } else {
                exception = e;
            }
            code(Code.getCode(exception));
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            success = Utils.isSuccess(code);
            return this;
        }

        public Builder body(HttpResponseBody body) {
            this.body = body;
            return this;
        }

        /**
         * Replaces the whole map, so values added earlier through header(key, values) are lost;
         * null is ignored.
         */
        public Builder header(Map<String, List<String>> header) {
            this.header.setHeaderMap(header);
            return this;
        }

        /**
         * Appends to the current map, merging with any existing values for the key.
         */
        public Builder header(String key, List<String> values) {
            this.header.addRequestProperty(key, values);
            return this;
        }

        public Builder isCache(boolean isCache) {
            this.isCache = isCache;
            return this;
        }

        public Builder requestTime(long requestTime) {
            this.requestTime = requestTime;
            return this;
        }

        public Builder responseTime(long responseTime) {
            this.responseTime = responseTime;
            return this;
        }

        public Result build() {
            return new Result(this);
        }
    }
}
