/*
 * Keeps an in-memory cache of preloaded web pages, keyed by the last name in each page's config
 * chain, and hands them out. takePreloadedPage looks for a cached page whose chain is a prefix of
 * the requested one, then upgrades it to a higher level or creates a new page. createPreloadItem
 * builds a page by posting a PreloadStepRunner to the main looper and caches it on success.
 * attachPreloadedPage takes a page for an incoming activity, moves its context onto that activity
 * and passes in the raw URL. Chains come from PreloadManager through collectConfigChain.
 */
package com.sankuai.meituan.android.knb.preload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.sankuai.meituan.android.knb.KnbDelegate;
import com.sankuai.meituan.android.knb.PageFactory;
import com.sankuai.meituan.android.knb.listener.WebViewClientAdapter;
import com.sankuai.meituan.android.knb.util.DebugSwitch;
import com.sankuai.meituan.android.knb.util.UriParamParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class Preloader {
    /**
     * Keys are the last name of each item's chain (see keyOf). An entry is removed when its page
     * is taken for a main page.
     */
    HashMap<String, PreloadCacheItem> cache = new HashMap<>(2);

    static class PreloaderHolder {
        final static Preloader INSTANCE = new Preloader();
    }

    private Preloader() {
    }

    static {
        PaladinResources.register("cc07ccfb654446401ff8c8e1869ed40c");
    }

    public static Preloader getInstance() {
        return PreloaderHolder.INSTANCE;
    }

    /**
     * Checks the longest chains first and, within the level range, returns the first item whose
     * whole chain matches the start of the requested chain.
     */
    private PreloadCacheItem findCachedItem(List<String> names, int maxLevel, int minLevel) {
        // The values are copied into an array so that sorting leaves the map untouched.
        if (cache.values().size() > 0) {
            PreloadCacheItem[] list = new PreloadCacheItem[cache.values().size()];
            cache.values().toArray(list);
            Arrays.sort(list, sizeComparator);
            for (PreloadCacheItem item : list) {
                if (item.level >= minLevel && item.level <= maxLevel) {
                    boolean matched = true;
                    // Only the cached chain's length is compared, so a cached [a, b] matches a
                    // request for [a, b, c] and can be upgraded to it.
                    for (int i = 0; i < item.names.size(); i++) {
                        if (!TextUtils.equals(item.names.get(i), names.get(i))) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Puts longer chains first: comparing a 3-name item with a 1-name item gives 1 - 3 = -2.
     */
    Comparator sizeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((PreloadItem) o1, (PreloadItem) o2);
        }

        public int compareItems(PreloadItem o1, PreloadItem o2) {
            return o2.names.size() - o1.names.size();
        }
    };

    /**
     * onSuccess can run synchronously inside takePreloadedPage, or later on the main thread after
     * the caller has returned.
     */
    public interface PreloadCallback {
        void onSuccess(PreloadItem item);

        void onError(String msg);
    }

    /**
     * targetLevel and minLevel bound which cached levels are accepted, and minLevel -1 also allows
     * creating a page when none matches. usedByMainPage hands the page to the caller and drops it
     * from the cache. Otherwise a lower-level page is upgraded and stays cached under its new key.
     */
    public PreloadItem takePreloadedPage(final Context context, final int targetLevel, final int minLevel, String url, final boolean usedByMainPage, JSONObject preloadArgs, final PreloadCallback callback) {
        try {
            if (KNBConfig.isColdWebPage()) {
                if (callback != null) {
                    callback.onError("cold web page;did not preload");
                }
                return null;
            }
            final ArrayList<PreloadEntity.ConfigItem> items = new ArrayList<>(4);
            final ArrayList<String> names = new ArrayList<>(4);
            // Example: url c at level 2, with parent b at level 1 and a at level 0, fills names
            // with [a, b, c].
            collectConfigChain(items, names, url, targetLevel);
            PreloadCacheItem item = findCachedItem(names, targetLevel, minLevel);
            if (item == null) {
                // Creation is asynchronous: this call returns null, and the callback later
                // receives the page with used already set.
                if (minLevel == -1) {
                    final PreloadCallback parent = callback;
                    createPreloadItem(context, targetLevel, url, preloadArgs, new PreloadCallback() {
                        @Override
                        public void onSuccess(PreloadItem item) {
                            item.used = usedByMainPage;
                            if (parent != null) {
                                parent.onSuccess(item);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            if (parent != null) {
                                parent.onError(msg);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onError("no preload item and no create");
                    }
                    return null;
                }
                return null;
            }
            // The caller now owns the page, so it leaves the cache and no replacement is built.
            if (usedByMainPage) {
                item.used = true;
                cache.remove(keyOf(item.names));
            } else if (item.level < targetLevel) {
                // These values are copied before the upgrade below changes the item, because the
                // runnable reads them 300 ms later.
                final int level = item.level;
                final String key = keyOf(item.names);
                final boolean flag = item.used;
                final JSONObject tmp = item.extras;
                cache.remove(key);
                // The item moves to its upgraded key below. A replacement page is built after
                // 300 ms with the old level, key and extras, and is cached under the old key.
                item.webView.getWebView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createPreloadItem(context, level, key, tmp, new PreloadCallback() {
                            @Override
                            public void onSuccess(PreloadItem item) {
                                item.used = flag;
                            }

                            @Override
                            public void onError(String msg) {
                            }
                        });
                    }
                }, 300);
            }
            // The upgrade is posted to the main looper, so the callback below already sees the new
            // level and chain before the higher levels' JavaScript has run.
            if (item.level < targetLevel) {
                upgradeItem(item, targetLevel, items, names, null);
                if (!usedByMainPage) {
                    // cacheItem keeps any existing entry, so if the upgraded key is already taken,
                    // this item is not cached.
                    cacheItem(keyOf(names), item);
                }
            }
            if (callback != null) {
                callback.onSuccess(item);
            }
            return item;
        } catch (Exception e) {
            if (DebugSwitch.getInstance().isDebug()) {
                Log.e("Preload", e.getMessage());
            }
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
        return null;
    }

    void createPreloadItem(Context context, int targetLevel, String url, JSONObject extras, PreloadCallback callback) {
        if (DebugSwitch.getInstance().isDebug()) {
            Log.e("Preload", String.format("createPreloadItem console level:%d,name:%s", targetLevel, url));
        }
        final PreloadCallback parent = callback;
        // Successful pages are cached under their chain key before the caller's callback runs.
        PreloadCallback wrapper = new PreloadCallback() {
            @Override
            public void onSuccess(PreloadItem item) {
                cacheItem(keyOf(item.names), (PreloadCacheItem) item);
                if (parent != null) {
                    parent.onSuccess(item);
                }
            }

            @Override
            public void onError(String msg) {
                if (parent != null) {
                    parent.onError(msg);
                }
            }
        };
        //run on main once
        PreloadCacheItem item = buildItem(url, targetLevel);
        item.extras = extras;
        // An unknown name gives an empty chain. That error goes straight to the caller's callback
        // and skips the caching wrapper.
        if (item.names.isEmpty() || item.items.isEmpty()) {
            if (callback != null) {
                callback.onError("no configItems");
            }
        } else {
            // Starting at -1 makes the runner begin at level 0 and create the page.
            PreloadStepRunner runner = new PreloadStepRunner(wrapper, context, -1, targetLevel, item);
            new Handler(Looper.getMainLooper()).post(runner);
        }
    }

    void upgradeItem(PreloadCacheItem item, int newLevel, List<PreloadEntity.ConfigItem> items, List<String> names, PreloadCallback callback) {
        // The runner starts from the old level and fires only the levels above it on the existing
        // page.
        int currentLevel = item.level;
        item.level = newLevel;
        item.names = names;
        item.items = items;
        PreloadStepRunner runner = new PreloadStepRunner(callback, null, currentLevel, newLevel, item);
        new Handler(Looper.getMainLooper()).post(runner);
    }

    /**
     * url is used as a config name to look up the chain.
     */
    PreloadCacheItem buildItem(String url, int level) {
        PreloadCacheItem item = new PreloadCacheItem();
        ArrayList<PreloadEntity.ConfigItem> items = new ArrayList<>(4);
        ArrayList<String> names = new ArrayList<>(4);
        collectConfigChain(items, names, url, level);
        item.names = names;
        item.items = items;
        return item;
    }

    public void releaseWebView(WebView webView) {
        if (webView != null) {
            Set<String> keys = cache.keySet();
            for (String key : keys) {
                PreloadCacheItem item = cache.get(key);
                // The match is on the underlying WebView instance.
                if (item != null && item.webView != null && item.webView.getWebView() == webView) {
                    cache.remove(key);
                    destroyWebView(item.webView);
                    // Breaking right after remove means the key set iterator is not used again
                    // after the map changes, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    void destroyWebView(KnbDelegate webView) {
        try {
            webView.onDestroy();
        } catch (Exception e) {
            if (KNBDebugHelper.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    void collectConfigChain(List<PreloadEntity.ConfigItem> items, List<String> names, String name, int level) {
        if (level >= 0) {
            // Each recursion looks one level lower and adds the parent before the item, so names
            // run from the lowest level up. If a name is missing at some level, the chain holds
            // only the levels found above it.
            List<PreloadEntity.ConfigItem> list = PreloadManager.getInstance().getLevelItems("level" + level);
            if (list != null) {
                for (PreloadEntity.ConfigItem item : list) {
                    if (TextUtils.equals(name, item.name)) {
                        if (!TextUtils.isEmpty(item.parentName)) {
                            collectConfigChain(items, names, item.parentName, (level - 1));
                        }
                        names.add(item.name);
                        items.add(item);
                        // Only the first entry with a matching name at each level is used.
                        break;
                    }
                }
            }
        }
    }

    /**
     * @param context  context
     * @param pageUrl  url
     * @param args     args
     * @param callback 页面加载完成且url变化时回调
     * @return KnbDelegate
     */
    KnbDelegate createPreloadPage(Context context, String pageUrl, JSONObject args, final ValueCallback<String> callback) {
        Uri uri = null;
        try {
            uri = Uri.parse(pageUrl);
        } catch (Exception e) {
            if (KNBDebugHelper.isDebug()) {
                e.printStackTrace();
            }
        }
        // Opaque URIs such as mailto:x build no page, and the method returns null.
        if (uri != null && !uri.isOpaque()) {
            KnbDelegate instance = PageFactory.create(3);
            Bundle bundle = new Bundle();
            if (args != null) {
                Iterator<String> it = args.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each argument is stored as a string, so nested objects become their JSON
                    // text.
                    bundle.putString(key, args.optString(key));
                }
            }
            UriParamParser.appendQueryParams(uri, bundle);
            // The MutableContextWrapper lets attachPreloadedPage later swap the base context to
            // the activity that shows the page.
            MutableContextWrapper wrapper = new MutableContextWrapper(context);
            instance.initPage(wrapper, bundle);
            instance.createView(LayoutInflater.from(wrapper), null);
            instance.setWebListener(new WebViewClientAdapter() {
                String lastUrl;

                @Override
                public void onPageFinished(String sUrl) {
                    if (DebugSwitch.getInstance().isDebug()) {
                        Log.e("Preload", "preloadWebViewPage onPageFinished 000 url=" + sUrl);
                    }
                    // A finished URL is reported only when it differs from the previous one, so a
                    // repeated finish event for the same URL does not re-run level 0.
                    if (!isSameUrl(sUrl)) {
                        callback.onReceiveValue(sUrl);
                        lastUrl = sUrl;
                    }
                }

                @Override
                public void onPageStarted(String sUrl, Bitmap icon) {
                    super.onPageStarted(sUrl, icon);
                    if (DebugSwitch.getInstance().isDebug()) {
                        Log.e("Preload", "preloadWebViewPage onPageStarted 000 url=" + sUrl);
                    }
                }

                private boolean isSameUrl(String cUrl) {
                    return TextUtils.equals(cUrl, lastUrl);
                }
            });
            instance.restoreState(null);
            return instance;
        }
        return null;
    }

    private void cacheItem(String key, PreloadCacheItem item) {
        // The first entry wins: an existing key is not replaced.
        if (!cache.containsKey(key)) {
            if (DebugSwitch.getInstance().isDebug()) {
                Log.e("Preload", "console preload successful");
            }
            cache.put(key, item);
        }
    }


    public KnbDelegate attachPreloadedPage(final Activity activity) {
        if (!PreloadManager.isEnabled()) {
            return null;
        }
        try {
            Intent intent = activity.getIntent();
            if (intent.getData() == null) {
                return null;
            }
            String url = intent.getData().getQueryParameter("url");
            // Falls back to the full intent data when there is no url parameter.
            url = TextUtils.isEmpty(url) ? intent.getData().toString() : url;
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // preload=1 takes a page, and preload=2 also builds a replacement. Other values give
            // null, and a non-number throws NumberFormatException, which is caught below.
            String type = Uri.parse(url).getQueryParameter("preload");
            if (!TextUtils.isEmpty(type)) {
                int preloadType = Integer.parseInt(type);
                switch (preloadType) {
                    case 1:
                    case 2: {
                        String key = UriParamParser.toPreloadKey(url);
                        PreloadItem item = cache.get(key);
                        if (item == null) {
                            // minLevel 0 rules out creating a page, so only an existing cached
                            // page can come back here, and usedByMainPage removes it from the
                            // cache.
                            item = takePreloadedPage(activity.getApplicationContext(), 3, 0, key, true, null, null);
                        } else {
                            cache.remove(key);
                        }
                        if (item != null) {
                            View view = item.webView.getWebView();
                            if (view.getContext() instanceof MutableContextWrapper) {
                                MutableContextWrapper wrapper = (MutableContextWrapper) view.getContext();
                                // The page was built on a wrapper around another context, so the
                                // wrapper is pointed at the activity before the page is attached.
                                wrapper.setBaseContext(activity);
                            }
                            item.webView.attachActivity(activity);
                            // The replacement is built 300 ms later through the page's view, with
                            // the same level, chain key and extras.
                            if (preloadType == 2) {
                                final Context context = activity.getApplicationContext();
                                final int level = item.level;
                                final String key2 = keyOf(item.names);
                                final JSONObject extras = item instanceof PreloadCacheItem ? ((PreloadCacheItem) item).extras : null;
                                item.webView.getWebView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        createPreloadItem(context, level, key2, extras, null);
                                    }
                                }, 300);
                            }
                            // escape the url so it stays inside the js string literal
                            String safeUrl = url.replace("%", "%25").replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r");
                            // rawURL is set only if TitansLoader exists, and then logged to the
                            // page console.
                            item.webView.getWebViewController().loadUrl(String.format("javascript:if (window.TitansLoader) {window.TitansLoader.rawURL = '%s';} console.log('window.TitansLoader.rawURL=' + window.TitansLoader.rawURL)", safeUrl));
                            return item.webView;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            if (KNBDebugHelper.isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    String keyOf(List<String> names) {
        if (names != null) {
            // The key is the last name in the chain, so [a, b, c] gives c; an empty list throws
            // IndexOutOfBoundsException.
            return names.get(names.size() - 1);
        }
        return null;
    }
}
