/*
 * Routes JavaScript fetches, both synchronous and callback-based, to a fetcher chosen by the URI
 * scheme, from a process-wide singleton. The map starts with the client fetcher under the literal
 * key "key", which the abort methods look up directly. Callers add fetchers for other schemes with
 * registerHelper. It also keeps one application context for the debuggable-flag check.
 */
package com.dianping.jsfilecache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.jsfilecache.impl.ClientFetchJs;
import com.dianping.jsfilecache.interfaces.IFetchJs;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class FetchJsHelper {

    private HashMap<String, IFetchJs> helpers = new HashMap<>();

    private Context context;

    static {
        b.a("556f04d89f1e37e4d4bfc5bf632c7d45");
    }

    private FetchJsHelper() {
        ClientFetchJs clientFetchJs = ClientFetchJs.getInstance();
        helpers.put("key", clientFetchJs);
    }

    /**
     * Holder class: the instance is created when getInstance first touches it, and JVM class
     * initialization makes that creation happen once.
     */
    static class FetchJsHelperInner {
        static FetchJsHelper fetchJsHelper = new FetchJsHelper();
    }

    public static FetchJsHelper getInstance() {
        return FetchJsHelperInner.fetchJsHelper;
    }

    public void registerHelper(String scheme, IFetchJs fetchJs) {
        if (helpers != null) {
            // A later registration for the same scheme replaces the earlier one, including the
            // client fetcher under "key", which the abort calls would then reach.
            helpers.put(scheme, fetchJs);
        }
    }

    public String fetchJsSync(Uri uri) {
        if (uri == null) return null;
        IFetchJs fetchJs = helpers.get(uri.getScheme());
        if (fetchJs != null) return fetchJs.fetchJsSync(uri);
        return null;
    }

    public void fetchJsAsync(Uri uri, FetchCallBack fetchCallBack) {
        if (uri == null) {
            if (fetchCallBack != null) fetchCallBack.error("The uri is null");
            return;
        }
        IFetchJs fetchJs = helpers.get(uri.getScheme());
        if (fetchJs == null) {
            if (fetchCallBack != null)
                fetchCallBack.error("This scheme fetch helper is null, you should register IFetch for this scheme");
            return;
        }
        fetchJs.fetchJsAsync(uri, fetchCallBack);
    }

    public void setContext(Context context) {
        if (context == null) {
            return;
        }
        if (this.context == null) {
            // Only the first non-null context is kept, reduced to its application context; later
            // calls are ignored.
            this.context = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        boolean result = true;
        try {
            // With no context set, this line throws a NullPointerException and the catch makes the
            // answer false.
            ApplicationInfo info = context.getApplicationInfo();
            result = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        }
        return result;
    }

    public void clientAbort(FetchCallBack fetchCallBack) {
        IFetchJs fetchJs = helpers.get("key");
        if (fetchJs != null) {
            fetchJs.abort(fetchCallBack);
        }
    }

    public void clientAbortAll() {
        IFetchJs fetchJs = helpers.get("key");
        if (fetchJs != null) {
            fetchJs.abortAll();
        }
    }

}
