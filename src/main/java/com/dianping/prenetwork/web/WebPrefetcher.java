/*
 * Registers the prefetch configs for a web page as the page opens, then answers that page's GET
 * requests with matching prefetched JSON. prefetch looks up the page url's configs, records the
 * page's origin and hands each config to PrefetchManager. getPrefetchResponse rejects requests
 * that are not GET or come from an unrecorded origin. It then asks PrefetchManager for a model
 * matching the request and wraps its result as a JSON response with CORS headers. The singleton's
 * origin set links the two, so prefetch must run for a page before its requests can be served.
 */
package com.dianping.prenetwork.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.dianping.prenetwork.Logger;
import com.dianping.prenetwork.PrefetchDiskCache;
import com.dianping.prenetwork.PrefetchManager;
import com.dianping.prenetwork.PrefetchModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Prefetch for web pages: when a page starts loading, each prefetch config of its scheme (from
 * WebSchemeConfigManager) is registered with the page url; the page's own GET requests are then
 * answered with a matching prefetched result.
 */
public class WebPrefetcher {

    /**
     * Every model registered here carries this biz value.
     */
    private static final String BIZ_WEB = "web";
    private static final WebPrefetcher instance = new WebPrefetcher();

    /** Origins of the pages whose scheme has prefetch configs. */
    private final Set<String> pageOrigins = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private static String originOf(Uri uri) {
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    public static WebPrefetcher getInstance() {
        return instance;
    }

    /**
     * Passes the context and disk cache to WebSchemeConfigManager, which prefetch later asks for
     * configs.
     */
    public void init(Context context, PrefetchDiskCache diskCache) {
        WebSchemeConfigManager.getInstance().init(context, diskCache);
    }

    public void prefetch(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            JSONArray configs = WebSchemeConfigManager.getInstance().getConfigs(url);
            // Null means the url's scheme has no configs, so nothing is registered and the origin
            // is not recorded.
            if (configs == null) {
                return;
            }
            Uri page = Uri.parse(url);
            // Recorded before registering so the page's later requests pass the origin check.
            // Nothing here ever removes an origin.
            pageOrigins.add(originOf(page));
            // The page url with query and fragment cleared, so "?id=3#top" is dropped and every
            // visit to one page shares this value.
            String scheme = page.buildUpon().clearQuery().fragment(null).build().toString();
            for (int i = 0; i < configs.length(); i++) {
                JSONObject config = configs.optJSONObject(i);
                // Non-object entries are skipped. "component" becomes an empty string when absent.
                if (config != null) {
                    PrefetchManager.getInstance().registerModel(config, config.optJSONObject("params"), url,
                            BIZ_WEB, scheme, config.optString("component"));
                }
            }
        } catch (JSONException e) {
            // A JSONException from any step ends the call, and configs after the failing one stay
            // unregistered.
            Logger.logException(e);
        }
    }

    /** A prefetched answer for the page's GET request, or null to load it from the network. */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse getPrefetchResponse(WebResourceRequest request) {
        // Only GET requests can be served. Anything else loads from the network.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        String origin = request.getRequestHeaders() != null ? request.getRequestHeaders().get("Origin") : null;
        // A request without an Origin header passes this check.
        if (!TextUtils.isEmpty(origin) && !pageOrigins.contains(origin)) {
            return null;
        }
        try {
            // The request url in the shape a config's request has, which fetchWebModel matches
            // against.
            JSONObject config = WebRequestUtils.toRequestConfig(request.getUrl());
            PrefetchModel model = PrefetchManager.getInstance().fetchWebModel(request.getUrl().toString(), config);
            // A missing model, or a result that is not a JSONObject (such as null before the
            // answer arrives), means a network load.
            if (model == null || !(model.getResult() instanceof JSONObject)) {
                return null;
            }
            byte[] body = model.getResult().toString().getBytes(StandardCharsets.UTF_8);
            WebResourceResponse response = new WebResourceResponse("application/json", "UTF-8",
                    new ByteArrayInputStream(body));
            // the page's request may cross origins: answer it as the API would allow it
            Map<String, String> headers = new HashMap<>();
            // Browsers reject a wildcard when credentials are allowed, so a present origin is
            // echoed back.
            headers.put("Access-Control-Allow-Origin", TextUtils.isEmpty(origin) ? "*" : origin);
            headers.put("Access-Control-Allow-Credentials", "true");
            response.setResponseHeaders(headers);
            Logger.log("Web Prefetch Hit:" + request.getUrl());
            return response;
        } catch (JSONException e) {
            Logger.logException(e);
            // Failure to build the request config falls back to the network.
            return null;
        }
    }
}
