/*
 * Keeps a map of preloaded web pages keyed by page name, builds them from level-based config
 * chains and hands them to an activity on request. preloadPage looks for a stored page whose name
 * chain starts the requested one and whose level falls in the requested range. It then either
 * returns that page as is, upgrades it to a higher level, or creates a new page asynchronously on
 * the main looper. obtainPreloadWebViewPage reads a "preload" query flag from the activity's
 * intent, takes the matching page out of the map and rebinds its context to the activity.
 * disposePage removes and destroys stored pages.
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

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.listener.AbsOnWebClientListener;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * desc: 控制预加载相关
 *
 * 1. 提供两个对外的方法
 *    1.1 preloadPage 指定level 提前加载对象
 *    1.2 obtainPreloadWebViewPage 取出预加载对象
 * 2. 支持按level降级/升级
 */
public class PreloadWebViewManager {

    static {
        b.a("cc07ccfb654446401ff8c8e1869ed40c");
    }

    //下面的hashMap key为预加载配置的name（URL）
    HashMap<String, PreloadItemExt> mPreloadWebViewMap = new HashMap<>(2);

    //按names数量降序排列
    Comparator<PreloadItem> sizeCompareIml = new Comparator<PreloadItem>() {
        @Override
        public int compare(PreloadItem item1, PreloadItem item2) {
            // Subtracting item1's size from item2's puts larger chains first: sizes 3 and 1 give
            // -2, so the size-3 item sorts ahead.
            return item2.names.size() - item1.names.size();
        }
    };

    /**
     * The JVM initializes this holder class only once, on the first getInstance call, so the
     * singleton is created lazily without explicit locking.
     */
    static class PreloadWebViewManagerHolder {
        static final PreloadWebViewManager instance = new PreloadWebViewManager();
    }

    public static PreloadWebViewManager getInstance() {
        return PreloadWebViewManager.PreloadWebViewManagerHolder.instance;
    }

    private PreloadWebViewManager() {
    }

    /**
     * Config is pulled only when the given process name is exactly "preload"; any other value,
     * including null, does nothing.
     */
    public void setup(String tragetProcess) {
        if (TextUtils.equals(tragetProcess, "preload")) {
            KNBConfig.pullPreloadConfig();
        }
    }

    /**
     * 根据配置查询适合已经加载好的预加载对象
     *
     * @param endLevel 查询的结束等级
     * @param startLevel 查询的开始等级
     */
    private PreloadItemExt findFitPrelodItem(List<String> names, int endLevel, int startLevel) {
        // Returns null on an empty map; otherwise it copies the values into an array so they can
        // be sorted without touching the map.
        if (mPreloadWebViewMap.values().size() > 0) {
            //结果降序排列
            PreloadItemExt[] all = new PreloadItemExt[mPreloadWebViewMap.values().size()];
            mPreloadWebViewMap.values().toArray(all);
            Arrays.sort(all, sizeCompareIml);
            for (PreloadItemExt item : all) {
                // The range is inclusive on both ends; preloadPage passes doLevel as startLevel,
                // so -1 accepts every stored level up to requireLevel.
                if (item.level >= startLevel && item.level <= endLevel) {
                    // Matches when the whole stored chain starts the requested one, so a stored
                    // [a] fits a request for [a, c] but [a, b] does not. Larger chains are checked
                    // first.
                    boolean matched = item.names.size() <= names.size();
                    for (int j = 0; matched && j < item.names.size(); j++) {
                        matched = TextUtils.equals(item.names.get(j), names.get(j));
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
     * 构建预加载的对象
     * 1. 没有合适的已加载对象时，doLevel为-1则构建preloadItem并且加载，否则返回错误
     * 2. 有的话
     * 2.1 dispose时从map中移除并返回
     * 2.2 不dispose时延迟重新构建一个新的预加载对象
     * 2.3 已有对象的level小于requireLevel时升级preloadItem
     *
     * @param requireLevel 需要加载的页面的level
     * @param doLevel      查询的开始level，为-1时没有合适的对象会新建
     */
    public PreloadItem preloadPage(final Context context, final int requireLevel, final int doLevel,
                                   final String name, final boolean dispose, final JSONObject url,
                                   final PreloadConfigCallback callback) {
        try {
            // Preloading is refused outright when the first page is a web page; the callback gets
            // an error and nothing is built or looked up.
            if (KNBConfig.isFirstPageWeb()) {
                if (callback != null) {
                    callback.onError("cold web page;did not preload");
                }
                return null;
            }

            final List<PreloadEntity.PreloadConfigItem> configItems = new ArrayList<>(4);
            final List<String> names = new ArrayList<>(4);
            // Builds the config chain for name at requireLevel, ordered from the root inherited
            // page to name itself. The chain is used both to find a stored page and, later, to
            // upgrade it.
            staticPrepare(configItems, names, name, requireLevel);

            PreloadItemExt temp = findFitPrelodItem(names, requireLevel, doLevel);

            // A null result can mean the map is empty, the level range excludes every stored page,
            // or no stored chain is a prefix of the request.
            if (temp == null) {
                //没有找到合适的
                //doLevel不为-1时不新建，直接返回错误
                if (doLevel != -1) {
                    if (callback != null) {
                        callback.onError("no preload item and no create");
                    }
                    return null;
                }

                // Creation is asynchronous, so this path always returns null and the new item
                // reaches the caller only through onSuccess. That is also where its dispose flag
                // is set.
                createPreloadItem(context, requireLevel, name, url, new PreloadConfigCallback() {
                    @Override
                    public void onSuccess(PreloadItem item) {
                        item.dispose = dispose;
                        if (callback != null) {
                            callback.onSuccess(item);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });

                return null;
            } else {
                // A disposed page is handed over to the caller, so it leaves the map under the
                // name it was stored with, before any upgrade renames it.
                if (dispose) {
                    temp.dispose = true;
                    // 1. 需要dispose----从map中移除
                    mPreloadWebViewMap.remove(getLastItem(temp.names));
                } else if (temp.level < requireLevel) {
                    // Captured now because the upgrade below overwrites temp.level and temp.names
                    // before this runnable runs, so the replacement is rebuilt at the item's old
                    // level and name, and stored under that name; temp moves to its new name.
                    final int reCreateLevel = temp.level;
                    final String reCreateName = getLastItem(temp.names);
                    final boolean reCreateDispose = temp.dispose;
                    final JSONObject oldQuerys = temp.querys;
                    // Removing the old key now lets the rebuilt replacement claim that name later,
                    // because putPreloadItem never overwrites an existing key.
                    mPreloadWebViewMap.remove(reCreateName);
                    //延迟300毫秒
                    temp.page.getWebView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //2  不需要dispose，那么就是重新构建对象
                            createPreloadItem(context, reCreateLevel, reCreateName, oldQuerys, new PreloadConfigCallback() {
                                @Override
                                public void onSuccess(PreloadItem item) {
                                    item.dispose = reCreateDispose;
                                }

                                @Override
                                public void onError(String error) {
                                }
                            });
                        }
                    }, 300);
                }

                //3 level小于需要的level才升级
                if (temp.level < requireLevel) {
                    // The upgrade itself runs later on the main looper; temp's level, names and
                    // configs are overwritten immediately, so callers see the new values at once.
                    upgradePreloadItem(temp, requireLevel, configItems, names, null);
                    if (!dispose) {
                        // Stored under the requested page's name; if that key is already taken,
                        // putPreloadItem keeps the existing entry and temp is not stored.
                        putPreloadItem(getLastItem(names), temp);
                    }
                }

                // onSuccess fires synchronously with temp here, possibly before the posted upgrade
                // task has run.
                if (callback != null) {
                    callback.onSuccess(temp);
                }
                return temp;
            }
        } catch (Exception e) {
            // Any exception, including one from getLastItem on an empty chain, ends up here and is
            // reported through the callback with a null return.
            if (EnvUtil.self().debugTitans()) {
                Log.e("Preload", e.getMessage());
            }
            if (callback != null) {
                callback.onError(e.getMessage());
            }
            return null;
        }
    }

    /**
     * 1. 构造一个新的预加载
     * 2. update map
     *
     * @param url       预加载页面的query参数，内部会根据name查询合适的config预加载对象
     */
    void createPreloadItem(final Context context, final int requireLevel,
                           String name, JSONObject url, final PreloadConfigCallback callback) {
        if (EnvUtil.self().debugTitans()) {
            Log.e("Preload", String.format("createPreloadItem console level:%d,name:%s", requireLevel, name));
        }
        // Wraps the caller's callback so every successful creation is first stored in the map
        // under the last name of its chain.
        final PreloadConfigCallback callbackExt = new PreloadConfigCallback() {
            @Override
            public void onSuccess(PreloadItem item) {
                putPreloadItem(getLastItem(item.names), (PreloadItemExt) item);
                if (callback != null) {
                    callback.onSuccess(item);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        // Config lookup happens here rather than in the task, so an unknown name or level fails
        // synchronously below.
        PreloadItemExt item = createPreloadItemExt(name, requireLevel);
        item.querys = url;

        // Either list empty means staticPrepare found no config for name at requireLevel; the
        // error is reported at once and no task is posted.
        if (item.names.isEmpty() || item.configItems.isEmpty()) {
            //没有找到合适的。
            if (callback != null) {
                callback.onError("no configItems");
            }
            return;
        }

        // Passes -1 as the starting level, unlike upgradePreloadItem, which passes the item's
        // current level.
        PreloadPageTask create = new PreloadPageTask(callbackExt, context, -1, requireLevel, item);
        new Handler(Looper.getMainLooper()).post(create);
    }

    void upgradePreloadItem(PreloadItemExt item, final int requireLevel,
                            List<PreloadEntity.PreloadConfigItem> configItems, List<String> names,
                            final PreloadConfigCallback callback) {
        // The old level is kept so the task knows where the existing page starts; the fields are
        // replaced before the task is posted.
        int construtor = item.level;
        item.level = requireLevel;
        item.names = names;
        item.configItems = configItems;

        // Handler.post only queues the task, so it always runs on the main thread after this
        // method returns, even when called from there.
        PreloadPageTask upgrade = new PreloadPageTask(callback, null, construtor, requireLevel, item);
        new Handler(Looper.getMainLooper()).post(upgrade);
    }

    /**
     * Produces an item with only names and configItems filled; level, page and querys are set by
     * the caller or by the later task.
     */
    PreloadItemExt createPreloadItemExt(final String name, int requireLevel) {
        PreloadItemExt item = new PreloadItemExt();
        final List<PreloadEntity.PreloadConfigItem> configItems = new ArrayList<>(4);
        final List<String> names = new ArrayList<>(4);
        staticPrepare(configItems, names, name, requireLevel);
        item.names = names;
        item.configItems = configItems;

        return item;
    }

    /**
     * 销毁预加载对象
     * 1 levelStr或key为空 需要全部去除并且销毁预加载对象
     * 2 levelStr和key都不为空 level和key都匹配时销毁
     */
    public void disposePage(String levelStr, String key) {
        // When both arguments are present, only the page stored under key is considered, and it is
        // destroyed only if its level matches.
        if (!TextUtils.isEmpty(levelStr) && !TextUtils.isEmpty(key)) {
            //不为空
            int level;
            PreloadItem item = mPreloadWebViewMap.get(key);
            try {
                // A non-numeric levelStr is caught and printed, so nothing is removed in that
                // case.
                level = Integer.parseInt(levelStr);
                if (item != null && item.level == level) {
                    mPreloadWebViewMap.remove(key);
                    destroyPreloadWebViewPage(item.page);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else {
            // Any empty argument destroys every stored page and then clears the map.
            for (PreloadItem item : mPreloadWebViewMap.values()) {
                destroyPreloadWebViewPage(item.page);
            }
            mPreloadWebViewMap.clear();
        }
    }

    /**
     * 根据指定的WebView 销毁WebView
     */
    public void disposePage(WebView webView) {
        // Matches by WebView identity (==), not by URL, so only the exact stored instance is
        // removed.
        if (webView != null) {
            for (String name : mPreloadWebViewMap.keySet()) {
                PreloadItemExt item = mPreloadWebViewMap.get(name);
                if (item != null && item.page != null && item.page.getWebView() == webView) {
                    // Removing inside the keySet loop works only because the method returns right
                    // away, without advancing the iterator again.
                    mPreloadWebViewMap.remove(name);
                    destroyPreloadWebViewPage(item.page);
                    return;
                }
            }
        }
    }

    /**
     * Exceptions from onDestroy are swallowed, so a failing page does not stop disposePage from
     * destroying the rest.
     */
    void destroyPreloadWebViewPage(KNBWebCompat page) {
        try {
            page.onDestroy();
        } catch (Exception e) {
            if (KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据level和name构造需要预加载配置
     */
    void staticPrepare(List<PreloadEntity.PreloadConfigItem> configItems, List<String> names, String name, int level) {
        // Recursion stops once the level goes below 0, so inherit chains reach down to level0 at
        // most.
        if (level >= 0) {
            String levelStr = "level" + level;
            List<PreloadEntity.PreloadConfigItem> items = PreloadConfig.getInstance().getConfigItem(levelStr);
            if (items != null) {
                for (PreloadEntity.PreloadConfigItem item : items) {
                    if (TextUtils.equals(name, item.name)) {
                        if (!TextUtils.isEmpty(item.inherit)) {
                            // The parent is resolved first at one level lower, so names end up
                            // root first. For example, level2 "c" inheriting level1 "a" gives [a,
                            // c], and the last entry is the requested page.
                            staticPrepare(configItems, names, item.inherit, level - 1);
                        }

                        //name相同的就是需要构造预加载对象时候的配置
                        names.add(item.name);
                        // The break keeps only the first config with a matching name at each
                        // level. A name missing at a level adds nothing for that level, and its
                        // children still add themselves.
                        configItems.add(item);

                        break;
                    }
                }
            }
        }
    }

    /**
     * 内部用，构造一个KNBWebCompat作为预加载对象
     */
    KNBWebCompat preloadWebViewPage(final Context context, String url, JSONObject queryJSON, final ValueCallback<String> callback) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            if (KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }

        // A parse failure or an opaque URI such as one without "//" after the scheme yields null
        // and no page.
        if (uri == null || uri.isOpaque()) {
            return null;
        }

        final KNBWebCompat webCompat = KNBWebCompactFactory.getKNBCompact(3);

        // JSON query values are copied as strings first, and then the URL's own query parameters
        // are added to the same bundle.
        Bundle bundle = new Bundle();
        if (queryJSON != null) {
            Iterator<String> it = queryJSON.keys();
            while (it.hasNext()) {
                String key = it.next();
                bundle.putString(key, queryJSON.optString(key));
            }
        }
        UriUtil.fillQueryParameterInBundle(uri, bundle);

        //使用MutableContextWrapper，取出时可替换为Activity
        MutableContextWrapper wrapper = new MutableContextWrapper(context);
        // The page is built on a MutableContextWrapper so obtainPreloadWebViewPage can later swap
        // in the real activity as base context.
        webCompat.onCreate(wrapper, bundle);
        webCompat.onCreateView(LayoutInflater.from(wrapper), null);

        webCompat.setOnWebViewClientListener(new AbsOnWebClientListener() {
            String lastUrl;

            @Override
            public void onPageFinished(String url) {
                if (EnvUtil.self().debugTitans()) {
                    Log.e("Preload", "preloadWebViewPage onPageFinished 000 url=" + url);
                }
                // Reports a URL only when it differs from the last reported one: finished(A),
                // finished(A), finished(B) calls back with A and then B.
                if (!isLoaded(url)) {
                    //没有page finished过，就是个start状态
                    callback.onReceiveValue(url);
                    lastUrl = url;
                }
            }

            private boolean isLoaded(String url) {
                return TextUtils.equals(url, lastUrl);
            }

            @Override
            public void onPageStarted(String view, Bitmap favicon) {
                super.onPageStarted(view, favicon);
                if (EnvUtil.self().debugTitans()) {
                    Log.e("Preload", "preloadWebViewPage onPageStarted 000 url=" + view);
                }
            }
        });
        // No saved state exists for a preloaded page, hence null.
        webCompat.onActivityCreated(null);
        return webCompat;
    }

    private void putPreloadItem(String name, PreloadItemExt item) {
        // The first item stored under a name wins; later puts for the same name are ignored.
        if (!mPreloadWebViewMap.containsKey(name)) {
            if (EnvUtil.self().debugTitans()) {
                Log.e("Preload", "console preload successful");
            }
            mPreloadWebViewMap.put(name, item);
        }
    }

    /**
     * 取出预加载对象
     * ① 从map中删除
     * ② 替换context
     *
     * @return 预加载的KNBWebCompat，没有时为null
     */
    public KNBWebCompat obtainPreloadWebViewPage(Activity activity) {
        // When preloading is disabled globally, nothing is taken from the map.
        if (!PreloadConfig.enablePreload()) {
            //不能使用预加载对象
            return null;
        }
        try {
            Intent intent = activity.getIntent();

            if (intent.getData() == null) {
                //该URI不支持预加载对象
                return null;
            }

            // The page URL comes from the intent data's "url" query parameter, or from the whole
            // data URI when that parameter is empty.
            String url = intent.getData().getQueryParameter("url");

            if (TextUtils.isEmpty(url)) {
                url = intent.getData().toString();
            }

            if (TextUtils.isEmpty(url)) {
                return null;
            }

            Uri uri = Uri.parse(url);

            String preloadParams = uri.getQueryParameter("preload");

            if (TextUtils.isEmpty(preloadParams)) {
                return null;
            }

            // A non-numeric flag throws NumberFormatException, which the outer catch turns into a
            // null return.
            int preloadConfig = Integer.parseInt(preloadParams);

            // Only flags 1 and 2 hand out a page; any other value falls through to null.
            switch (preloadConfig) {
                case 1:
                case 2:
                    // The map is keyed by URL without query or fragment, so requests that differ
                    // only in their parameters share one preloaded page.
                    String key = UriUtil.clearQueryAndFragment(url);
                    PreloadItem item = mPreloadWebViewMap.get(key);

                    // On a cache miss, preloadPage with doLevel 0 never creates a page, and
                    // dispose true takes any fitting match out of the map. It returns the match or
                    // null.
                    if (item == null) {
                        //缓存中没有，需要新建
                        item = preloadPage(activity.getApplicationContext(), 3, 0, key, true,
                                null, null);

                    } else {
                        mPreloadWebViewMap.remove(key);
                    }

                    if (item != null) {
                        View v = item.page.getWebView();
                        Context ctx = v.getContext();
                        // Swapping the base context makes the WebView's context the activity from
                        // here on, instead of the application context it was built with.
                        if (ctx instanceof MutableContextWrapper) {
                            //替换context
                            MutableContextWrapper sCtx = (MutableContextWrapper) ctx;
                            sCtx.setBaseContext(activity);
                        }

                        item.page.setActivity(activity);

                        // Flag 2 also schedules a replacement page with the same level, name and
                        // query, so the next request finds one ready.
                        if (preloadConfig == 2) {
                            //重新构造一个预加载对象
                            final Context context = activity.getApplicationContext();
                            final int reCreateLevel = item.level;
                            final String reCreateName = getLastItem(item.names);
                            final JSONObject query = item instanceof PreloadItemExt ? ((PreloadItemExt) item).querys : null;

                            //延迟300毫秒
                            item.page.getWebView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    createPreloadItem(context, reCreateLevel, reCreateName, query, null);
                                }
                            }, 300);
                        }

                        // Passes the full original URL, query included, to the page's script
                        // through rawURL.
                        String load = String.format(
                                "javascript:if (window.TitansLoader) {window.TitansLoader.rawURL = '%s';}" +
                                        " console.log('window.TitansLoader.rawURL=' + window.TitansLoader.rawURL)",
                                escapeJsString(url));
                        item.page.getWebHandler().loadJs(load);

                        return item.page;
                    }
                    break;
            }
        } catch (Exception e) {
            if (KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //转义后可安全放入单引号的JS字符串中，%也转义以免javascript:URL解码
    private static String escapeJsString(String value) {
        // Backslash is replaced first, so the backslashes added by later replacements are not
        // escaped again; "a'b%" becomes a\x27b\x25.
        return value.replace("\\", "\\x5c").replace("'", "\\x27").replace("%", "\\x25")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    String getLastItem(List<String> list) {
        if (list != null) {
            // Returns the requested page's name, the last in its chain. An empty list makes
            // get(-1) throw IndexOutOfBoundsException, and a null list gives null.
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Depending on the path, callbacks fire either synchronously from preloadPage or later from a
     * task on the main looper.
     */
    public interface PreloadConfigCallback {
        void onSuccess(PreloadItem preloadConfigItem);

        void onError(String error);
    }
}
