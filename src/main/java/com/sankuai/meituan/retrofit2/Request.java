/*
 * Holds an immutable request made through Request.Builder. build insists on a URL, the method
 * defaults to GET, and the header list is copied and frozen, so neither the builder nor any caller
 * can change it afterwards. newBuilder seeds a fresh builder from an existing request, which lets
 * a changed copy be made. Headers may repeat a name: header(name) returns the first match ignoring
 * case, and removeHeader drops every match.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTTP request as the call factories send it: url, method, headers and an optional body.
 */
public final class Request {
    private final String url;
    private final String method;
    private final List<Header> headers;
    /**
     * May be null; nothing here checks the body against the method.
     */
    private final RequestBody body;

    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // A frozen copy: calls on the builder after build do not reach this request, and callers
        // cannot add to the list.
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.body = builder.body;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<Header> headers() {
        return headers;
    }

    /** The first header of the name (case ignored), or null. */
    public String header(String name) {
        // Searches in list order, ignoring case; with "Accept: a" then "accept: b",
        // header("ACCEPT") returns "a".
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    public RequestBody body() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + "}";
    }

    public static final class Builder {
        private String url;
        /**
         * Used when method is never called.
         */
        private String method = "GET";
        private List<Header> headers = new ArrayList<>();
        private RequestBody body;

        public Builder() {
        }

        Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            // The header list is copied, so edits here leave the source request alone; the body
            // object is shared.
            this.headers = new ArrayList<>(request.headers);
            this.body = request.body;
        }

        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder headers(List<Header> headers) {
            // Null clears all headers; a given list is copied, so the caller's later changes to it
            // are not seen.
            this.headers = headers == null ? new ArrayList<Header>() : new ArrayList<>(headers);
            return this;
        }

        public Builder addHeader(String name, String value) {
            // Appends even when a header of that name exists; to replace one, call removeHeader
            // first.
            headers.add(new Header(name, value));
            return this;
        }

        public Builder removeHeader(String name) {
            // Walks backwards, so removing an item does not shift the items still to be checked.
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (headers.get(i).getName().equalsIgnoreCase(name)) {
                    headers.remove(i);
                }
            }
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Request build() {
            // A builder made with the public constructor has no URL until url() is called.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
