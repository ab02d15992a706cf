/*
 * Wraps an okhttp3.HttpUrl behind a narrower API. The static factories and resolve return null
 * instead of a wrapper when OkHttp gives no URL. The accessors delegate to the wrapped URL.
 * Changes go through newBuilder, which starts from this URL's parts, forwards each setter to an
 * OkHttp builder and wraps the built result again.
 */
package com.sankuai.meituan.retrofit2;

import java.net.URL;
import java.util.Set;

/**
 * An http or https URL, parsed and built by OkHttp's HttpUrl underneath.
 */
public final class HttpUrl {
    private final okhttp3.HttpUrl url;

    private HttpUrl(okhttp3.HttpUrl url) {
        this.url = url;
    }

    /** The URL, or null when the text is no http/https URL. */
    public static HttpUrl parse(String url) {
        // A null text is answered with null here, before OkHttp's parser is reached.
        okhttp3.HttpUrl parsed = url == null ? null : okhttp3.HttpUrl.parse(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    /** The URL, or null when it is no http/https URL. */
    public static HttpUrl get(URL url) {
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.get(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    public String scheme() {
        return url.scheme();
    }

    public String host() {
        return url.host();
    }

    public int port() {
        // An explicit port, or else the scheme's default, so an https URL with no port gives 443.
        return url.port();
    }

    /**
     * Percent escapes stay as they are, unlike query(), which returns the decoded query or null
     * when there is none.
     */
    public String encodedPath() {
        return url.encodedPath();
    }

    public String query() {
        return url.query();
    }

    public Set<String> queryParameterNames() {
        return url.queryParameterNames();
    }

    /**
     * The first value for the name when it repeats; null when it is absent.
     */
    public String queryParameter(String name) {
        return url.queryParameter(name);
    }

    public URL url() {
        return url.url();
    }

    public java.net.URI uri() {
        return url.uri();
    }

    /** The URL that the link resolves to against this one, or null. */
    public HttpUrl resolve(String link) {
        // Resolution follows URL rules: against a base path ending in /api/, "users" gives
        // /api/users, while "/users" replaces the whole path.
        okhttp3.HttpUrl resolved = url.resolve(link);
        return resolved == null ? null : new HttpUrl(resolved);
    }

    public Builder newBuilder() {
        return new Builder(url.newBuilder());
    }

    @Override
    public String toString() {
        return url.toString();
    }

    public static final class Builder {
        /**
         * Each Builder owns its OkHttp builder, and every setter changes it in place before
         * returning this.
         */
        private final okhttp3.HttpUrl.Builder builder;

        Builder(okhttp3.HttpUrl.Builder builder) {
            this.builder = builder;
        }

        public Builder scheme(String scheme) {
            builder.scheme(scheme);
            return this;
        }

        public Builder host(String host) {
            builder.host(host);
            return this;
        }

        public Builder port(int port) {
            builder.port(port);
            return this;
        }

        public Builder addQueryParameter(String name, String value) {
            // The name and value are encoded by OkHttp; an existing parameter with the same name
            // is kept, so the name can repeat.
            builder.addQueryParameter(name, value);
            return this;
        }

        public Builder addEncodedQueryParameter(String name, String value) {
            // The name and value are taken as already percent-encoded.
            builder.addEncodedQueryParameter(name, value);
            return this;
        }

        public Builder setQueryParameter(String name, String value) {
            // Drops every parameter with this name first, then adds the single new value.
            builder.setQueryParameter(name, value);
            return this;
        }

        public Builder removeAllQueryParameters(String name) {
            builder.removeAllQueryParameters(name);
            return this;
        }

        public HttpUrl build() {
            // OkHttp's build throws when the scheme or host is missing.
            return new HttpUrl(builder.build());
        }
    }
}
