/*
 * Describes a finished HTTP response by its url, status code, reason, headers and body, and lets a
 * caller swap only the body. Builder captures an existing response and its current body, body()
 * replaces that body, and build() returns a new response that forwards url, code, reason and
 * headers to the captured one.
 */
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.List;

/**
 * The HTTP response a call factory hands back: url, status, reason, headers and body.
 */
public interface RawResponse {
    String url();

    int code();

    String reason();

    List<Header> headers();

    ResponseBody body();

    /** A copy of a response with another body. */
    class Builder {
        private final RawResponse response;
        private ResponseBody body;

        public Builder(RawResponse response) {
            this.response = response;
            this.body = response.body();
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public RawResponse build() {
            // The body is copied into a final local, so the built response keeps the body chosen
            // at build time even if body() is called on the builder afterwards.
            final ResponseBody newBody = body;
            return new RawResponse() {
                @Override
                public String url() {
                    return response.url();
                }

                @Override
                public int code() {
                    return response.code();
                }

                @Override
                public String reason() {
                    return response.reason();
                }

                @Override
                public List<Header> headers() {
                    return response.headers();
                }

                @Override
                public ResponseBody body() {
                    return newBody;
                }
            };
        }
    }
}
