/*
 * Immutable URL and method with a mutable Headers2, made through RequestBuilder, which defaults
 * the method to GET and starts with empty headers.
 */
package com.dianping.starman2;

public class Request2 {

    static {
        com.meituan.android.paladin.b.a("8cc2f57f3b05acd1b23869a895d5a060");
    }

    private final String url;
    private final String method;
    private Headers2 headers;

    /**
     * The builder's Headers2 is taken by reference, so two requests built from one builder share
     * one header object.
     */
    private Request2(RequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
    }

    public String getUrl() {
        return url;
    }

    public Headers2 getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "{\n" +
                "url:" + url + "\n" +
                "method:" + method + "\n" +
                "header:" + headers + "\n" +
                "}";
    }

    public static class RequestBuilder {

        private String url;
        private String method = "GET";
        private Headers2 headers = new Headers2();

        /**
         * No check is made; a request built without a URL keeps a null URL.
         */
        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Request2 build() {
            return new Request2(this);
        }

    }

}
