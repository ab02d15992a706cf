/*
 * Fetches a JS file for a URI through the Picasso client, keyed by the URI's host plus path, and
 * reports the outcome to a FetchCallBack. In debug mode, when the cached "get_js_by_ip" flag is
 * "true" and the key starts with "MTA", it instead builds a URL to a host on port 9999 and hands
 * the fetch to the HttpFetchJs singleton. One shared instance keeps a map from callbacks to keys.
 * The Picasso result and error paths each drop the callback's entry after notifying it, and abort
 * or abortAll also drop entries.
 */
package com.dianping.jsfilecache.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.cache.DPCache;
import com.dianping.jsfilecache.FetchJsHelper;
import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.jsfilecache.interfaces.IFetchJs;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.meituan.android.paladin.b;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.functions.Action1;

/**
 * clientJs fetch
 */
public class ClientFetchJs implements IFetchJs {
    static {
        b.a("b62ee7a6fc3222c85f28b6fc7f1f85a4");
    }

    /**
     * Private so that getInstance is the only way to obtain the instance.
     */
    private ClientFetchJs() {
    }

    /**
     * The JVM initializes this holder class on first access, so the single instance is created
     * lazily, once, on the first getInstance call.
     */
    static class ClientFetchJsInnerClass {
        static ClientFetchJs clientFetchJs = new ClientFetchJs();
    }

    public static ClientFetchJs getInstance() {
        return ClientFetchJsInnerClass.clientFetchJs;
    }

    /**
     * Pending requests by callback. As a HashMap, lookups use the callback's equals and hashCode,
     * and the map has no synchronization of its own.
     */
    Map<FetchCallBack,String> requests = new HashMap<>();

    /**
     * 获取js
     *
     * @param callBack 下载js回调
     */
    @Override
    public void fetchJsAsync(Uri uri, final FetchCallBack callBack) {
        // With a null URI the call ends here, and the error is reported only if a callback was
        // given.
        if (uri == null) {
            if(callBack != null) {
                callBack.error("scheme is null");
            }
            return;
        }
        // Key is host plus path. For example, host "MTA" and path "/a.js" give "MTA/a.js". The
        // Picasso result map is read with this same key. A null part counts as empty.
        final String key = (uri.getHost() == null ? "" : uri.getHost()) + (uri.getPath() == null ? "" : uri.getPath());

        if (TextUtils.isEmpty(key)) {
            if(callBack != null) {
                callBack.error("scheme is null");
            }
            return;
        }

        if (FetchJsHelper.getInstance().isDebug() && "true".equals(DPCache.getInstance().getString("get_js_by_ip", "DPPOS_Picasso", 31539600000L, false))
                && key.startsWith("MTA")) {

            String ip = DPCache.getInstance().getString("picasso_ip", "DPPOS_Picasso", 31539600000L, false);

            // Since the key starts with "MTA", '/' can't be at index 0, so this fails only when
            // the key has no '/' at all, such as host "MTA" with an empty path.
            if (TextUtils.isEmpty(key) || key.indexOf('/') <= 0) {
                if (callBack != null) {
                    callBack.error("get JSContent by IP error");
                }
            } else {
                Uri jsUri = Uri.parse(String.format("http://%s:9999?jsname=%s", ip, URLEncoder.encode(key.substring(key.indexOf('/')))));

                HttpFetchJs.getInstance().fetchJsAsync(jsUri, callBack);
            }
        } else {
            // The key is passed as the request's second argument. The first action handles the
            // loaded result and the second handles any error from the load.
            PicassoClient.getInstance().loadPicassoJs(new PicassoRequestParameter(null, key, null))
                    .subscribe(new Action1<PicassoJsResultModel>() {
                        @Override
                        public void call(PicassoJsResultModel picassoJsModel) {
                            if (callBack != null) {
                                try {
                                    // A missing or empty entry for key is reported as an error.
                                    // Exceptions from the callback are printed and swallowed, and
                                    // finally always releases the request.
                                    if (picassoJsModel == null || picassoJsModel.js == null || TextUtils.isEmpty(picassoJsModel.js.get(key))) {
                                        callBack.error("result is null");
                                    } else {
                                        callBack.fetch(picassoJsModel.js.get(key));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    freeRequest(callBack);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (callBack != null) {
                                try {
                                    // The error text is the throwable's toString, which is its
                                    // class name plus any message.
                                    callBack.error(throwable.toString());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    freeRequest(callBack);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * This class offers no synchronous fetching, so callers always get null.
     */
    @Override
    public String fetchJsSync(Uri uri) {
        return null;
    }

    private void putRequest(final FetchCallBack callBack, String key) {
        if(requests != null) {
            requests.put(callBack, key);
        }
    }

    /**
     * Removes the callback's entry only when it maps to a non-null key. A null or unknown callback
     * leaves the map unchanged.
     */
    private void freeRequest(final FetchCallBack callBack) {
        if (requests != null && requests.size() > 0 && requests.get(callBack) != null) {
            requests.remove(callBack);
        }
    }

    @Override
    public void abort(FetchCallBack callBack) {
        // Only forgets the callback's entry, so a Picasso load that is already subscribed can
        // still call it back.
        freeRequest(callBack);
    }

    @Override
    public void abortAll() {
        if (requests != null && requests.size() > 0) {
            // Entries are removed through the iterator, which clears the map without a
            // ConcurrentModificationException. As with abort, callbacks are not notified.
            for (Iterator<Map.Entry<FetchCallBack, String>> it = requests.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<FetchCallBack, String> item = it.next();
                String key = item.getValue();
                it.remove();
            }
        }
    }
}
