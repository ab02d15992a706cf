package com.dianping.titans.service;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The service worker's helpers: JSON through the worker's Gson (only @Expose fields), a URL's
 * safe name, and the default type and headers of an offline resource.
 */
public final class Util {

    private Util() {
    }

    /** Null for empty or malformed JSON. */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static String toJsonString(Object value) {
        return GsonProvider.getGson().toJson(value);
    }

    /** The MD5 of the text in hex: a name safe for a file or a store ("" for none). */
    public static String getUrlMD5Safe(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** The page itself is HTML; another resource's type comes from its extension. */
    static String getDefaultMime(String url, boolean isMainDoc) {
        if (isMainDoc) {
            return "text/html";
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if ("js".equalsIgnoreCase(extension)) {
            return "application/javascript";
        }
        if ("css".equalsIgnoreCase(extension)) {
            return "text/css";
        }
        String mime = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return TextUtils.isEmpty(mime) ? "application/octet-stream" : mime;
    }

    /** Headers of an offline resource that neither its cache entry nor its rule gives any. */
    static Map<String, String> getDefaultHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Cache-Control", "no-cache");
        return headers;
    }

    static void closeCloseable(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
