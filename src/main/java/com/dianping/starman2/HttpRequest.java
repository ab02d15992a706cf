/*
 * Request description made of URL, method and headers, produced by Builder. Builder starts with
 * method GET and an empty HttpHeader, and build() hands over that same header object rather than a
 * copy.
 */
package com.dianping.starman2;

import com.meituan.android.paladin.b;

import java.util.List;

public class HttpRequest {
    private final String url;
    private final String method;
    /**
     * Shared with the Builder that made it, so later header calls on that builder also change
     * requests already built.
     */
    private HttpHeader header;

    static {
        b.a("8cc2f57f3b05acd1b23869a895d5a060");
    }

    private HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        header = builder.header;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public HttpHeader getHeader() {
        return header;
    }

    @Override
    public String toString() {
        return "{\n" +
                "url:" + url + "\n" +
                "method:" + method + "\n" +
                "header:" + header + "\n" +
                "}";
    }

    public static class Builder {
        private String url;
        /**
         * No validation is done: url stays null if never set, and method is passed through as
         * written.
         */
        private String method = "GET";
        private HttpHeader header;

        public Builder() {
            header = new HttpHeader();
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Appends despite its name, so calling it twice with the same key leaves two values.
         */
        public Builder setRequestProperty(String key, String value) {
            header.addRequestProperty(key, value);
            return this;
        }

        public Builder setRequestProperty(String key, List<String> values) {
            header.addRequestProperty(key, values);
            return this;
        }

        /**
         * noCache and onlyIfCached both append to cache-control, so calling both yields [no-cache,
         * only-if-cached].
         */
        public Builder noCache() {
            header.addRequestProperty("cache-control", "no-cache");
            return this;
        }

        public Builder onlyIfCached() {
            header.addRequestProperty("cache-control", "only-if-cached");
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
