/*
 * Builds a URL string from a base URL plus appended encoded path segments, and reuses the last
 * built string until the path changes.
 */
package com.dianping.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlBuilder {
    private Uri.Builder builder;
    private Map<String, String> queryParams;
    private String url;
    /**
     * True when url must be rebuilt. It starts true, so the first build always runs.
     */
    private boolean dirty = true;

    static {
        com.meituan.android.paladin.b.a("139521df3aa4b58bf06748ef95561368");
    }

    private UrlBuilder() {
    }

    /**
     * The only way to get an instance, since the private constructor leaves builder and
     * queryParams unset.
     */
    public static UrlBuilder create(String url) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.builder = Uri.parse(url).buildUpon();
        urlBuilder.queryParams = new HashMap<>();
        return urlBuilder;
    }

    public UrlBuilder appendPath(String key) {
        // Segments are added as already encoded, so callers must escape reserved characters
        // themselves.
        builder.appendEncodedPath(key);
        this.dirty = true;
        return this;
    }

    public String build() {
        if (dirty) {
            // The whole current URL text becomes the encoded path of a fresh builder, so scheme
            // and host pass through as plain text. Each stored query pair is then appended with
            // encoding.
            Uri.Builder encodeBuilder = new Uri.Builder().encodedPath(builder.toString());
            Iterator<Map.Entry<String, String>> iterator = queryParams.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                encodeBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            this.url = encodeBuilder.toString();
            this.dirty = false;
        }
        return this.url;
    }

    @Override
    public String toString() {
        return build();
    }

}
