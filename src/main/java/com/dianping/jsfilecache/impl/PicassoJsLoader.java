/*
 * Builds a key from a URI's host and path, loads content for it, and answers the Callback2 with
 * fetch or error. A debug route sends the request to a cached server IP through ThreadJsLoader.
 * Otherwise PicassoClient is queried, and its result map is read with the same key. One lazily
 * built instance is shared, and its pendingCallbacks entry for a callback is cleared when a
 * Picasso request ends or on cancel.
 */
package com.dianping.jsfilecache.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.cache.DiskCache;
import com.dianping.jsfilecache.JsFileCache;
import com.dianping.jsfilecache.callback.Callback2;
import com.dianping.jsfilecache.interfaces.Fetcher;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.meituan.android.paladin.b;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class PicassoJsLoader implements Fetcher {

    static {
        b.a("b62ee7a6fc3222c85f28b6fc7f1f85a4");
    }

    /**
     * Holding the instance in a nested class delays its creation until the first getInstance call;
     * class initialization runs once, so concurrent first callers get the same object.
     */
    final static class InstanceHolder {
        static PicassoJsLoader INSTANCE = new PicassoJsLoader();
    }

    Map<Callback2, String> pendingCallbacks = new HashMap<>();

    private PicassoJsLoader() {

    }

    public static PicassoJsLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void load(Uri scheme, Callback2 callback) {
        // A null URI fails at once and starts no request; with a null callback the failure is
        // silent.
        if (scheme == null) {
            if (callback != null) {
                callback.error("scheme is null");
            }
            return;
        }

        // Key is host followed by path, e.g. host "a" and path "/b.js" give "a/b.js"; a null part
        // counts as empty.
        final String key = (scheme.getHost() == null ? "" : scheme.getHost())
                + (scheme.getPath() == null ? "" : scheme.getPath());
        // If host and path are both missing or empty, the key is empty, and this is reported with
        // the same message as a null URI.
        if (TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.error("scheme is null");
            }
            return;
        }

        //IP 直连
        if (JsFileCache.getInstance().isDebuggable()
                && "true".equals(DiskCache.getInstance().getString("get_js_by_ip", "DPPOS_Picasso", 31539600000L, false))
                && key.startsWith("MTA")) {
            // Reached only when the build is debuggable, the cached get_js_by_ip value is exactly
            // "true" and the key starts with MTA; the target IP is read from the same cache.
            String ip = DiskCache.getInstance().getString("picasso_ip", "DPPOS_Picasso", 31539600000L, false);
            if (!TextUtils.isEmpty(key) && key.indexOf('/') > 0) {
                Uri newScheme = Uri.parse(String.format("http://%s:9999?jsname=%s",
                        ip,
                        URLEncoder.encode(key.substring(key.indexOf('/')))));
                ThreadJsLoader.getInstance().load(newScheme, callback);
            } else if (callback != null) {
                // A key with no slash has no path part to send, so the debug route fails here and
                // does not fall back to Picasso.
                callback.error("get JSContent by IP error");
            }
        } else {
            //Picasso 下载
            PicassoClient.getInstance().loadPicassoJs(new PicassoRequestParameter(null, key, null)).subscribe(
                    new Action1<PicassoJsResultModel>() {
                        @Override
                        public void call(PicassoJsResultModel resultModel) {
                            if (callback != null) {
                                // Exceptions thrown by the callback itself are only printed.
                                try {
                                    // The result's js map is keyed like the request; a missing
                                    // model, a missing map or an empty entry for this key all
                                    // report "result is null".
                                    if (resultModel == null || resultModel.js == null
                                            || TextUtils.isEmpty(resultModel.js.get(key))) {
                                        callback.error("result is null");
                                    } else {
                                        callback.fetch(resultModel.js.get(key));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    // Runs whether the callback returned or threw, so the
                                    // callback's entry is cleared once per completed request.
                                    removeCallback(callback);
                                }
                            }

                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (callback != null) {
                                try {
                                    // A failed request reaches the callback as the throwable's
                                    // toString, normally its class name followed by its message.
                                    callback.error(throwable.toString());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    removeCallback(callback);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Removes the entry only when the callback maps to a non-null value; an absent callback or an
     * empty map is a no-op.
     */
    private void removeCallback(Callback2 callback2) {
        if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
            if (pendingCallbacks.get(callback2) != null) {
                pendingCallbacks.remove(callback2);
            }
        }
    }

    /**
     * Only clears the callback's pendingCallbacks entry through removeCallback.
     */
    @Override
    public void cancel(Callback2 callback) {
        removeCallback(callback);
    }
}
