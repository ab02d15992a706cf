package com.dianping.prenetwork.web;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.nvnetwork.cache.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web prefetch helpers: the key a page's scheme configs are kept under, and a page request in the
 * form a prefetch config's "params" describes it.
 */
public class WebRequestUtils {

    /** The MD5 of the url without its query and fragment, so a page and its scheme share a key. */
    public static String urlMd5(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String base = uri.buildUpon().clearQuery().fragment(null).build().toString();
        return MD5.getMD5(base);
    }

    /**
     * A GET request as a prefetch config's request: "baseURL" (scheme and host), "url" (the path)
     * and "params" (the query).
     */
    public static JSONObject toRequestConfig(Uri uri) throws JSONException {
        JSONObject params = new JSONObject();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return new JSONObject()
                .put("baseURL", uri.getScheme() + "://" + uri.getEncodedAuthority())
                .put("url", uri.getEncodedPath())
                .put("params", params);
    }
}
