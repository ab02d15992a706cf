/*
 * Sends each URI-keyed script fetch to the Fetcher registered for that URI's scheme. Failures go
 * to the callback's error method. The only fetcher registered is PicassoJsLoader, under the scheme
 * "key". The singleton also keeps the application context so it can report whether the app is
 * debuggable.
 */
package com.dianping.jsfilecache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.dianping.jsfilecache.callback.Callback2;
import com.dianping.jsfilecache.impl.PicassoJsLoader;
import com.dianping.jsfilecache.interfaces.Fetcher;

import java.util.HashMap;

public class JsFileCache {
    private Context appContext;
    /**
     * Maps a URI scheme to its fetcher; entries are added only in the constructor.
     */
    private HashMap<String, Fetcher> fetchers = new HashMap<>();

    static {
        com.meituan.android.paladin.b.a("556f04d89f1e37e4d4bfc5bf632c7d45");
    }

    private JsFileCache() {
        fetchers.put("key", PicassoJsLoader.getInstance());
    }

    public static JsFileCache getInstance() {
        return InstanceHolder.instance;
    }

    public void fetch(Uri jsKey, Callback2 callback2) {
        // A null callback is allowed; the error is then dropped without notice.
        if (jsKey == null) {
            if (callback2 != null) {
                callback2.error("The uri is null");
            }
            return;
        }

        // A relative URI has a null scheme; no null key is registered, so it takes the error
        // branch.
        Fetcher fetcher = fetchers.get(jsKey.getScheme());
        if (fetcher == null) {
            if (callback2 != null) {
                callback2.error("This scheme fetch helper is null, you should register IFetch for this scheme");
            }
        } else {
            fetcher.load(jsKey, callback2);
        }
    }

    /**
     * Only the first non-null context is kept, and it is stored as the application context rather
     * than the one passed in.
     */
    public void setAppContext(Context appContext) {
        if (appContext != null && this.appContext == null) {
            this.appContext = appContext.getApplicationContext();
        }
    }

    /**
     * Before setAppContext is called, appContext is null; the resulting exception is caught and
     * false is returned.
     */
    public boolean isDebuggable() {
        try {
            ApplicationInfo info = appContext.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hands the callback to cancel on the fetcher under "key"; it starts no load.
     */
    public void fetchDefault(Callback2 callback2) {
        Fetcher fetcher = fetchers.get("key");
        if (fetcher != null) {
            fetcher.cancel(callback2);
        }
    }

    /**
     * The instance is built when this holder class is first initialized, on the first getInstance
     * call; JVM class initialization makes that thread-safe.
     */
    static class InstanceHolder {
        static JsFileCache instance = new JsFileCache();
    }
}
