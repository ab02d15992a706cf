/*
 * Coordinates network prefetching. Entry points turn a URI, a bundle or a config object into work
 * on the executor, which scans "pn_*.json" files, matches the component and registers a
 * PrefetchModel. The model is keyed by baseURL plus url, with "__extraKey" appended when an extra
 * key is given. Registration loads persisted models once, drops expired ones, and reuses a
 * still-valid model or builds a new one. A new model is requested at once if isNoPreDependent() is
 * true; otherwise it waits until a model with a "provide" value succeeds and polling starts it.
 * Consumers call fetchWithCallback or fetchWebModel. These find a model whose filtered request
 * params equal theirs, serve cached data or attach to an in-flight request, and report metrics.
 * Models live in the shared PrefetchModelStore, and methods that change them synchronize on this
 * manager.
 */
package com.dianping.prenetwork;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.android.jarvis.Jarvis;
import com.dianping.prenetwork.debug.DebugMonitor;
import com.dianping.prenetwork.interceptors.JsonInterceptor;
import com.dianping.prenetwork.interceptors.PrefetchRegistry;
import com.dianping.prenetwork.web.WebPrefetcher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrefetchManager {

    /**
     * Static and assigned only by the first initWithContext call. Its null check there guards the
     * one-time setup of the disk cache and the debug and web prefetch helpers.
     */
    public static Context appContext;
    private static PrefetchManager instance;
    public boolean debugMode;
    private WebPrefetchStore webStore;
    private List<String> componentNames;
    private IPrefetchProvider provider;
    private PrefetchDiskCache diskCache;
    /**
     * Checked only by the three prefetch entry points before they queue work. Fetch calls and
     * requests already queued are not affected by it.
     */
    private volatile boolean enabled = true;
    /**
     * Becomes true after the first loadDiskModels call, even if that call failed part way.
     * Persisted models are therefore read at most once per manager.
     */
    private volatile boolean diskLoaded = false;
    /**
     * Weak, so holding the activity does not keep it alive. Only queryPageData reads it, and it
     * may see null once the activity is collected.
     */
    private WeakReference<Activity> activityRef = null;
    private ExecutorService executor = Jarvis.a("network_prefetch");
    private Gson gson;

    static {
        com.meituan.android.paladin.b.a("ea248fb72b135640e24db2c2de9e09fb");
    }

    /**
     * webStore is created by a task on the executor, not inline. getWebStore() can therefore
     * return null if it is called before that task has run.
     */
    private PrefetchManager() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                webStore = new WebPrefetchStore();
            }
        });
        gson = new Gson();
    }

    /**
     * Lazily creates the single manager under the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized PrefetchManager getInstance() {
        if (instance == null) {
            instance = new PrefetchManager();
        }
        return instance;
    }

    public static void prefetchUrl(final Activity activity, String url) {
        prefetchUri(activity, Uri.parse(url));
    }

    public static void prefetchUri(final Activity activity, final Uri uri) {
        getInstance().prefetchBundleForUri(activity, uri);
    }

    /**
     * Provider lookups and bundle resolution run on the executor, not on the caller's thread. An
     * empty bundle name or module name from the provider ends the task with nothing registered.
     */
    public void prefetchBundleForUri(final Activity activity, final Uri uri) {
        if (!isEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String bundleName = getProvider().getBundleName(uri);
                final String component = getProvider().getModuleName(uri);
                if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(component)) {
                    return;
                }
                // 获取对应bundle
                MRNBundleManager bundleManager = MRNBundleManager.createInstance(appContext);
                // A null bundle here is handled by scanBundleConfigs, which still binds the
                // activity before it returns.
                final MRNBundle bundle = bundleManager.getBundle(bundleName);
                scanBundleConfigs(activity, bundle, uri, component);
            }
        });
    }

    /**
     * Skips the URI-to-bundle lookup and scans the given bundle directly.
     */
    public void prefetchInBundle(final Activity activity, final MRNBundle bundle, final Uri uri, final String component) {
        if (!isEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                scanBundleConfigs(activity, bundle, uri, component);
            }
        });
    }

    /**
     * Takes one config object rather than scanning files. The component check runs on the
     * executor, so a mismatch is dropped silently there.
     */
    public void prefetchComponent(final JSONObject object,
                                  final String schemaUrl,
                                  final String biz,
                                  final String bundleName,
                                  final String component) {
        if (!isEnabled()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!isComponentMatch(object, component)) {
                    return;
                }
                JSONObject requestJson = object.optJSONObject("params");
                registerModel(object, requestJson, schemaUrl, biz, bundleName, component);
            }
        });
    }

    /**
     * Binds the activity before the null checks. As a result, initWithContext runs even when there
     * is no bundle or component to scan.
     */
    private void scanBundleConfigs(Activity activity, final MRNBundle bundle, final Uri uri, String component) {
        bindActivity(activity);
        if (bundle == null || component == null) {
            return;
        }
        // 扫描每一个pn配置json文件
        File dir = new File(bundle.dir);
        // listFiles() returns null for a missing or unreadable directory, and then nothing is
        // scanned. Only regular files whose names start with "pn_" and end with ".json" are read;
        // for example, "pn_list.json" is read but "pn_list.txt" is skipped. A file with malformed
        // JSON is logged and skipped, and the loop goes on to the next file.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!file.isFile() || !file.getName().startsWith("pn_") || !file.getName().endsWith(".json")) {
                    continue;
                }
                try {
                    String content = PrefetchUtils.readFile(file);
                    final JSONObject object = new JSONObject(content);
                    if (isComponentMatch(object, component)) {
                        JSONObject requestJson = object.optJSONObject("params");
                        registerModel(object, requestJson, uri.toString(), bundle.biz, bundle.name, component);
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * The config's "component" value is a comma list. For example, "home,detail" matches the
     * component "detail" but not "det".
     */
    private static boolean isComponentMatch(JSONObject object, String component) {
        String componentNames = object.optString("component");
        List<String> componentList = PrefetchUtils.splitCommaList(componentNames);
        return componentList.contains(component);
    }

    /**
     * Synchronized with the fetch methods and the network callbacks. A fetch therefore never sees
     * a model whose fields are only partly set.
     */
    public synchronized void registerModel(JSONObject object,
                                           JSONObject requestJson,
                                           String schemaUrl,
                                           String biz,
                                           String bundleName,
                                           String component) {
        // For example, baseURL "base", url "/list" and extraKey "v2" give the key "base/list__v2".
        // optString returns "" for missing keys, so an empty result means neither baseURL nor url
        // was set, and registration stops.
        String fullUrl = buildKeyWithExtra(requestJson, object.optString("extraKey"));
        if (TextUtils.isEmpty(fullUrl)) {
            return;
        }

        // 加载diskCache，移除过期缓存
        removeOnUpgrade(fullUrl, object.optInt("cacheIgnoreAppUpgrade"));
        // removeOnUpgrade runs first so that this key's old persisted entry is already gone when
        // the first disk load reads it back. loadModel then returns null for the key, and the
        // entry is not restored into memory.
        loadDiskModels();
        PrefetchModelStore.getInstance().removeExpired();

        PrefetchModel prefetchModel = PrefetchModelStore.getInstance().getModel(fullUrl);
        // cacheMode is an enum ordinal. A missing value gives 0, the first constant, and an
        // ordinal out of range throws ArrayIndexOutOfBoundsException.
        PrefetchCacheMode cacheMode = PrefetchCacheMode.values()[object.optInt("cacheMode")];
        // cacheTime in the config is in seconds and is stored in milliseconds, so it can be
        // compared directly with the existing model's value.
        long cacheTime = resolveCacheTime(object.optLong("cacheTime"), cacheMode);
        // True only when an existing model was built with the same cache mode and resolved cache
        // time as this config.
        boolean modelConfigEquals = prefetchModel != null
                && cacheMode == prefetchModel.cacheMode && cacheTime == prefetchModel.cacheTime;

        // An existing model is kept, and no request is sent, only when it is not expired, has the
        // same cache settings, belongs to the current account and is not INVALID. Any other
        // existing model is replaced under the same key.
        if (prefetchModel != null) {
            // 单次缓存，走缓存并返回
            if (prefetchModel.isDataNoExpired() && modelConfigEquals && prefetchModel.accountId.equals(getAccountId()) && prefetchModel.prefetchStatus != PrefetchStatus.INVALID) {
                return;
            }
        }

        // The new model is stored before its fields are filled in, while the lock is held. Lock
        // holders therefore see it only once it is complete.
        PrefetchModel model = new PrefetchModel();
        model.prefetchStatus = PrefetchStatus.INIT;
        PrefetchModelStore.getInstance().putModel(fullUrl, model);
        Logger.log("Model Add:" + fullUrl);
        model.setPrefetchTimeStamp();
        model.biz = biz;
        model.bundleName = bundleName;
        model.component = component;
        model.requestType = object.optString("type");
        // With no responseHandler the name is "", and applyInterceptors then returns the response
        // unchanged.
        JSONObject responseHandler = object.optJSONObject("responseHandler");
        if (responseHandler != null) {
            model.responseHandlerName = responseHandler.optString("name");
            model.responseHandlerParams = responseHandler.optJSONObject("params");
        } else {
            model.responseHandlerName = "";
        }
        model.cacheTime = cacheTime;
        model.fullUrl = fullUrl;
        model.accountId = getAccountId();
        model.cacheMode = cacheMode;
        model.requestJson = requestJson;
        model.schemaUrl = schemaUrl;

        // 解析条件及依赖字段
        model.condition = PrefetchUtils.extractJsUrl(object.optString("condition"));
        // "provide" names the data this model's result offers to other models. "consume" lists the
        // provide names it depends on.
        model.provide = object.optString("provide");
        model.consumeList = PrefetchUtils.splitCommaList(object.optString("consume"));
        // Kept so that isRequestMatch can remove these entries from both sides before comparing
        // request params.
        model.filterMap = (Map) PrefetchUtils.toMap(requestJson);

        // A model with pending dependencies stays in WAIT. pollWaitingModels moves it to PREPARE
        // after a provider model succeeds.
        if (model.isNoPreDependent()) {
            model.prefetchStatus = PrefetchStatus.PREPARE;
            Logger.log("Model Prepare:" + fullUrl);
        } else {
            model.prefetchStatus = PrefetchStatus.WAIT;
            Logger.log("Model Wait:" + fullUrl);
        }

        // Does nothing for WAIT models, because startPrefetch proceeds only from PREPARE.
        startPrefetch(model);
    }

    /**
     * Provider data is written to the web store before the condition is checked. If the condition
     * fails, the model becomes INVALID and no request is sent.
     */
    private void startPrefetch(PrefetchModel model) {
        if (model.prefetchStatus != PrefetchStatus.PREPARE) {
            return;
        }
        // 所有前置依赖就绪，开始预取调用
        feedDependentModels(model);

        if (!checkCondition(model)) {
            model.prefetchStatus = PrefetchStatus.INVALID;
            Logger.log("Model Invalid:" + model.fullUrl);
            Logger.log("Calculate E:" + model.fullUrl);
            return;
        }

        Logger.log("Calculate Begin:" + model.fullUrl + " - " + model.requestJson);
        // requestMap holds the resolved request values. It is sent over the network and later
        // compared against consumer configs in isRequestMatch.
        Map filledRequestMap = (Map) PrefetchUtils.resolveJsonValue(model.requestJson, model.fullUrl);
        model.requestMap = filledRequestMap;

        // 发起请求
        requestModel(model, false);
    }

    // 发起请求
    private void requestModel(final PrefetchModel model, boolean isRetry) {
        // ING marks the request as in flight, and fetchWithCallback attaches at most one waiting
        // callback while the model is in this state. A first request sets hasFirstRequest, which
        // retryIfUpdate reads to skip an extra refresh.
        model.prefetchStatus = PrefetchStatus.ING;
        if (isRetry) {
            Logger.log("Model ReIng:" + model.fullUrl);
        } else {
            model.hasFirstRequest = true;
            Logger.log("Model Ing:" + model.fullUrl);
        }
        JSONObject requestJson = PrefetchUtils.toJsonObject(model.requestMap);
        Logger.log("Calculate S:" + model.fullUrl + " - " + requestJson);
        model.setRequestStartTime();
        // Both callbacks hand their work back to the executor and take the manager lock. This
        // serializes model updates with registration and fetches, whatever thread the provider
        // calls back on.
        getProvider().sendRequest(appContext, requestJson, model.requestType, model.schemaUrl, new RequestCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PrefetchManager.this) {
                            model.setRequestEndTime();
                            // Interceptors transform the response before successCallback stores or
                            // delivers it.
                            JSONObject responseObj = applyInterceptors(response, model.responseHandlerName, model.responseHandlerParams);
                            model.successCallback(responseObj);
                            // Only a model with a "provide" value can unblock others, so only its
                            // success triggers polling.
                            if (!TextUtils.isEmpty(model.provide)) {
                                // 触发依此后置的接口，进行预拉取
                                pollWaitingModels();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PrefetchManager.this) {
                            model.setRequestEndTime();
                            // The provider's own failure code is dropped, and every request
                            // failure reaches the model as code "-2".
                            Error error = new Error("-2", message);
                            model.failCallback(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Interceptors registered under the handler name run in list order, and each one receives the
     * previous one's output. For example, with [A, B] the result is B(A(response)). An empty name,
     * or no registered interceptors, returns the response unchanged.
     */
    private JSONObject applyInterceptors(JSONObject response,
                                         String responseHandlerName,
                                         JSONObject responseHandlerParams) {
        if (!TextUtils.isEmpty(responseHandlerName)) {
            List<JsonInterceptor> interceptors = PrefetchRegistry.instance.getInterceptors(responseHandlerName);
            if (interceptors != null && interceptors.size() > 0) {
                for (JsonInterceptor interceptor : interceptors) {
                    response = interceptor.transform(response, responseHandlerParams);
                }
            }
        }
        return response;
    }

    /**
     * Finds every model whose provide value is in this model's consume list. Models with no
     * result, or whose result has no "data" object, are skipped. Several models that share a
     * provide name each write under that name.
     */
    private void feedDependentModels(PrefetchModel model) {
        // 获取consume对应的provide数据，写入webStore
        List<PrefetchModel> consumeModels = PrefetchModelStore.getInstance().getModelsByProvide(model.consumeList);
        for (PrefetchModel consumeModel : consumeModels) {
            if (consumeModel.result == null || consumeModel.result.optJSONObject("data") == null) {
                continue;
            }
            getWebStore().putProvideData(consumeModel.provide, consumeModel.result.optJSONObject("data"));
        }
    }

    /**
     * Iterates the live model map. startPrefetch only sends requests, and their callbacks run
     * later on the executor, so the map is not changed during this loop.
     */
    private void pollWaitingModels() {
        Logger.log("Model Polling");
        for (PrefetchModel model : PrefetchModelStore.getInstance().getAllModels().values()) {
            // Only WAIT models whose dependencies are now met are promoted. Calling startPrefetch
            // on every model is harmless, because it returns at once for anything not in PREPARE.
            if (model.prefetchStatus == PrefetchStatus.WAIT && model.isNoPreDependent()) {
                model.prefetchStatus = PrefetchStatus.PREPARE;
                Logger.log("Model Polling S:" + model.fullUrl);
            }
            startPrefetch(model);
        }
    }

    /**
     * An empty condition always passes. Otherwise the web store evaluates the condition against
     * the model's schema URL.
     */
    private boolean checkCondition(PrefetchModel model) {
        if (!TextUtils.isEmpty(model.condition)) {
            Uri uri = Uri.parse(model.schemaUrl);
            return getWebStore().evaluateCondition(model.condition, uri);
        }
        return true;
    }

    /**
     * 外向API，异步获取结果
     */
    public synchronized boolean fetchAsync(String component, JSONObject config, @NonNull PrefetchCallback resultCallback) {
        // Same locking and result as fetchWithCallback. The boolean is true when data is delivered
        // now or a callback has been attached.
        return fetchWithCallback(component, config, resultCallback);
    }

    /**
     * Tries the exact key first and then every key starting with fullUrl + "__", which covers
     * models registered with an extraKey. For example, "base/list" also checks "base/list__v1" and
     * "base/list__v2". If none match, the last candidate checked is returned rather than null,
     * with isMatch false. Because HashMap order is unspecified, which candidate that is is
     * unspecified too. The result is null only when no key exists at all.
     */
    private PrefetchModel findMatchingModel(String fullUrl, String component, JSONObject config) {
        PrefetchModel prefetchModel = PrefetchModelStore.getInstance().getModel(fullUrl);
        // 满足条件的正确取值
        if (isRequestMatch(component, config, prefetchModel)) {
            return prefetchModel;
        }

        // 遍历所有缓存数据，存在key因过滤字段而不一致的数据，但是业务真正只关心过滤后参数的匹配性
        Map<String, PrefetchModel> models = PrefetchModelStore.getInstance().getAllModels();
        // The debug monitor's requests are committed only when no model matches the config.
        for (String key : models.keySet()) {
            // 同组件的不同查询存在分割符__
            if (key.startsWith(fullUrl + "__")) {
                prefetchModel = models.get(key);
                if (isRequestMatch(component, config, prefetchModel)) {
                    return prefetchModel;
                }
            }
        }

        DebugMonitor.getInstance().commitRequests();

        return prefetchModel;
    }

    /**
     * 外向API，内部实际调用这个方法，回调结果作为接口的返回值
     */
    public synchronized boolean fetchWithCallback(String component, JSONObject config, @NonNull final PrefetchCallback resultCallback) {
        // The lookup key never carries an extraKey, so models registered with one are reached only
        // through the "__" prefix scan.
        final String fullUrl = buildModelKey(config);
        Logger.log("Model Fetch:" + fullUrl);

        final PrefetchModel prefetchModel = findMatchingModel(fullUrl, component, config);
        // Wraps the consumer's callback. On success, a DEFAULT model becomes INVALID so it serves
        // only once, and UPDATE models may refresh. On error, the model is removed from memory and
        // disk.
        PrefetchCallback callback = new PrefetchCallback() {
            @Override
            public void onSuccess(@Nullable JSONObject result) {
                resultCallback.onSuccess(result);
                if (prefetchModel != null) {
                    if (prefetchModel.cacheMode == PrefetchCacheMode.DEFAULT) {
                        prefetchModel.prefetchStatus = PrefetchStatus.INVALID;
                        Logger.log("Model Invalid:" + fullUrl);
                    }
                    reportStatistics(prefetchModel);
                    retryIfUpdate(prefetchModel);
                }
                Logger.log("Model Call Back:" + fullUrl);
            }

            @Override
            public void onError(String code, String message) {
                resultCallback.onError(code, message);
                handleFailure(prefetchModel);
            }
        };

        boolean useCache = false;
        boolean waitCallBack = false;
        Object result = null;
        int availability = -1;
        // Availability codes: 5 means no model, 3 means invalid, 4 means params mismatch, 0 means
        // served or waiting, and 1 means matched but with no usable result.
        if (prefetchModel == null) {
            availability = 5;
        } else if (prefetchModel.prefetchStatus == PrefetchStatus.INVALID) {
            availability = 3;
        } else if (!prefetchModel.isMatch) {
            availability = 4;
        } else {
            result = prefetchModel.getResult();
            if (result != null && result instanceof JSONObject) {
                useCache = true;
                availability = 0;
            } else if (prefetchModel.prefetchStatus == PrefetchStatus.ING && prefetchModel.callback == null) {
                waitCallBack = true;
                availability = 0;
                prefetchModel.callback = callback;
            } else {
                availability = 1;
            }
        }

        if (prefetchModel != null) {
            // 上报信息
            prefetchModel.statisticsValid = useCache || waitCallBack;
            // Ready is false when the caller waits, because data was not yet available at fetch
            // time.
            prefetchModel.statisticsReady = !waitCallBack;
            prefetchModel.availability = availability;
            prefetchModel.setReceiveTime();
            DebugMonitor.getInstance().incrementHitCount(prefetchModel.statisticsValid);
        }

        if (useCache || waitCallBack) {
            Logger.log("Model Fetch S:" + fullUrl);
            if (useCache) {
                // The consumer's onSuccess runs synchronously on the caller's thread, while the
                // manager lock is still held.
                callback.onSuccess((JSONObject) result);
            }
            return true;
        } else {
            // Any miss also runs handleFailure. A mismatched or in-flight model is then removed
            // from memory and disk, so a later fetch gets availability 5.
            Logger.log("Model Fetch E:" + fullUrl + "-" + availability);
            // 请求失败上报
            handleFailure(prefetchModel);
            return false;
        }
    }

    /**
     * 外向API，H5内部调用，同步获取结果
     */
    public synchronized PrefetchModel fetchWebModel(String component, JSONObject config) {
        // Returns the model itself instead of using a callback. Expired models are pruned first,
        // so stale data is never returned.
        final String fullUrl = buildModelKey(config);
        Logger.log("Web Model Fetch:" + fullUrl);
        PrefetchModelStore.getInstance().removeExpired();
        PrefetchModel prefetchModel = findMatchingModel(fullUrl, component, config);
        boolean status = false;
        int availability = 1;
        if (prefetchModel == null) {
            status = false;
            availability = 5;
        } else if (prefetchModel.prefetchStatus == PrefetchStatus.INVALID) {
            status = false;
            availability = 3;
        } else if (!prefetchModel.isMatch) {
            status = false;
            availability = 4;
        } else {
            // Unlike fetchWithCallback, any non-null result counts as a hit, not only a
            // JSONObject.
            Object result = prefetchModel.getResult();
            if (result != null) {
                status = true;
                availability = 0;
            } else if (prefetchModel.prefetchStatus == PrefetchStatus.ING && prefetchModel.callback == null) {
                status = false;
                availability = 0;
            } else {
                status = false;
                availability = 1;
            }
        }

        if (prefetchModel != null) {
            // 上报信息
            prefetchModel.statisticsValid = status;
            // Here Ready equals Valid, because this path never waits for data.
            prefetchModel.statisticsReady = status;
            prefetchModel.availability = availability;
            prefetchModel.setReceiveTime();
            DebugMonitor.getInstance().incrementHitCount(prefetchModel.statisticsValid);
        }

        if (status) {
            Logger.log("Web Model Fetch S:" + fullUrl);
            // A DEFAULT-mode model is single-use: after it is served, it is marked INVALID and
            // later fetches get availability 3.
            if (prefetchModel.cacheMode == PrefetchCacheMode.DEFAULT) {
                prefetchModel.prefetchStatus = PrefetchStatus.INVALID;
                Logger.log("Model Invalid:" + fullUrl);
            }
            reportStatistics(prefetchModel);
            retryIfUpdate(prefetchModel);
            return prefetchModel;
        } else {
            if (prefetchModel != null) {
                Logger.log("Web Model Fetch E:" + fullUrl + "-" + availability);
                // 请求失败上报
                if (availability == 0) {
                    // The in-flight case reports metrics and clears hasFirstRequest but keeps the
                    // model. Other misses delete it.
                    reportStatistics(prefetchModel);
                    retryIfUpdate(prefetchModel);
                } else {
                    // A null model is handled inside handleFailure, which then does nothing.
                    handleFailure(prefetchModel);
                }
            } else {
                Logger.log("Web Model Fetch E:" + fullUrl + " - prefetchModel is null");
            }
            return null;
        }
    }

    /**
     * Used for every failed fetch or error callback. Removal happens whatever the cache mode, so
     * marking a DEFAULT model INVALID matters mainly for references that are still held.
     */
    private void handleFailure(PrefetchModel prefetchModel) {
        if (prefetchModel != null) {
            if (prefetchModel.cacheMode == PrefetchCacheMode.DEFAULT) {
                prefetchModel.prefetchStatus = PrefetchStatus.INVALID;
                Logger.log("Model Invalid:" + prefetchModel.fullUrl);
            }
            reportStatistics(prefetchModel);
            removeModel(prefetchModel);
            Logger.log("Model Call Back:" + prefetchModel.fullUrl);
        }
    }

    /**
     * Removing from the store before rewriting the URL set keeps this key out of the saved set.
     * The model's own disk entry is deleted afterwards.
     */
    private void removeModel(PrefetchModel prefetchModel) {
        PrefetchModelStore.getInstance().removeModel(prefetchModel.fullUrl);
        saveModelUrlSet();
        diskCache.removeString(prefetchModel.fullUrl);
    }

    /**
     * Only UPDATE-mode models refresh. The first serve after a fresh request (hasFirstRequest
     * true) sends nothing, and the flag is then cleared, so each later serve sends a retry. For
     * example, register, fetch, fetch sends one retry, on the second fetch. Models loaded from
     * disk start with the flag false and refresh on their first serve.
     */
    private void retryIfUpdate(PrefetchModel prefetchModel) {
        if (prefetchModel.cacheMode == PrefetchCacheMode.UPDATE) {
            if (!prefetchModel.hasFirstRequest) {
                requestModel(prefetchModel, true);
            }
        }
        prefetchModel.hasFirstRequest = false;
    }

    /**
     * GCPNValid is always reported. Ready and reduce time are added only for valid serves, and
     * ahead, rest and await times only for DEFAULT mode. The model is then added to the debug
     * monitor.
     */
    private void reportStatistics(PrefetchModel model) {
        if (model == null) {
            return;
        }
        com.dianping.shield.monitor.ShieldMetricsReport monitor = com.dianping.shield.monitor.ShieldMetricsReport.create()
                .putValues("GCPNValid", Arrays.asList(Float.valueOf(model.statisticsValid ? 1.0f : 0.0f)));
        if (model.statisticsValid) {
            monitor.putValues("GCPNReady", Arrays.asList(Float.valueOf(model.statisticsReady ? 1.0f : 0.0f)))
                    .putValues("GCPNReduceTime", Arrays.asList(Float.valueOf(model.getReduceTime())));
            if (model.cacheMode == PrefetchCacheMode.DEFAULT) {
                monitor.putValues("GCPNAheadTime", Arrays.asList(Float.valueOf(model.getAheadTime())))
                        .putValues("GCPNRestTime", Arrays.asList(Float.valueOf(model.getRestTime())))
                        .putValues("GCPNAwaitTime", Arrays.asList(Float.valueOf(model.getAwaitTime())));
            }
        }
        monitor.putTag("url", model.fullUrl)
                .putTag("biz", model.biz)
                .putTag("bundleName", model.bundleName)
                .putTag("component", model.component)
                .putTag("cacheMode", String.valueOf(model.cacheMode.ordinal()))
                .putTag("availability", String.valueOf(model.availability))
                .send();

        DebugMonitor.getInstance().addModel(model);
    }

    /**
     * Consumer-side keys, with no "__" suffix.
     */
    private String buildModelKey(JSONObject requestJson) {
        return buildKeyWithExtra(requestJson, null);
    }

    private String buildKeyWithExtra(JSONObject requestJson, String extraKey) {
        // Missing fields become "", so a config with only url, for example "/list", gives the key
        // "/list".
        return requestJson.optString("baseURL") + requestJson.optString("url") + (TextUtils.isEmpty(extraKey) ? "" : ("__" + extraKey));
    }

    /**
     * isMatch is reset before checking, so a true result from an earlier comparison cannot linger.
     * A null requestMap, as on models that never reached the request step, never matches.
     */
    private boolean isRequestMatch(String component, JSONObject config, PrefetchModel prefetchModel) {
        if (prefetchModel == null) {
            return false;
        }
        prefetchModel.isMatch = false;
        if (prefetchModel.requestMap == null) {
            return false;
        }
        try {
            // 按照预存的请求字段顺序，从config中解析内容，做比较，seri与deseri可以避免内容互相影响
            HashMap map1 = (HashMap) PrefetchUtils.resolveJsonValue(config, null);
            // The consumer config is freshly resolved, and filter entries are removed from both
            // sides so that only the remaining params must be equal. The stored requestMap is
            // copied before removal so the model's own values stay unchanged. Any exception,
            // including a failed HashMap cast, counts as no match.
            PrefetchUtils.removeMatchingEntries(map1, prefetchModel.filterMap);
            // 深拷贝
            Map map2 = PrefetchUtils.copyMap(prefetchModel.requestMap);
            PrefetchUtils.removeMatchingEntries(map2, prefetchModel.filterMap);
            // Map.equals compares entries regardless of order. For example, {a=1, b=2} equals
            // {b=2, a=1}.
            if (!map1.equals(map2)) {
                Logger.log("Compare Fail:" + prefetchModel.fullUrl + "," + map2 + "," + map1);
                DebugMonitor.getInstance().addRequestPair(prefetchModel.schemaUrl, map2, map1);
                return false;
            }
            DebugMonitor.getInstance().beginPage(prefetchModel.schemaUrl);
            prefetchModel.isMatch = true;
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Uses the bound activity, which may be null if none was bound or it has been collected.
     */
    public String queryPageData(String pageName, String path) {
        return getProvider().getJsApiValue(getActivity(), pageName, path);
    }

    public String getProviderValue(String key) {
        return getProvider().getProviderValue(key);
    }

    public String getProviderExtra(String extraKey) {
        return getProvider().getExtra(extraKey);
    }

    public String queryProvider(String provideKey, String filterMap) {
        return getProvider().query(appContext, provideKey, filterMap);
    }

    /**
     * Resolved once and then cached. The ServiceLoader result is used only if exactly one
     * implementation is found; otherwise the error is logged and DefaultPrefetchProvider is used.
     * init() sets the provider directly, so this lookup is skipped when init ran with a non-null
     * provider.
     */
    private IPrefetchProvider getProvider() {
        if (provider == null) {
            List<IPrefetchProvider> providers = com.sankuai.meituan.serviceloader.ServiceLoader.loadServices(IPrefetchProvider.class, null);
            if (providers != null) {
                if (providers.size() == 1) {
                    provider = providers.get(0);
                } else {
                    Logger.logError("Invalid IPrefetchProvider config");
                }
            }
            if (provider == null) {
                provider = new DefaultPrefetchProvider();
            }
        }
        return provider;
    }

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * A null activity is ignored. Binding the same activity again does nothing, and a different
     * one replaces the old weak reference.
     */
    public void bindActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The activity's application context is passed in, so init works through this path too. It
        // has an effect only if appContext is not set yet.
        initWithContext(activity.getApplicationContext());
        if (activityRef != null) {
            if (activity == activityRef.get()) {
                return;
            } else {
                activityRef.clear();
            }
        }
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Cached after the first non-null result from the provider.
     */
    public List<String> getComponentNames() {
        if (componentNames == null) {
            componentNames = getProvider().getComponentNames();
        }
        return componentNames;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Static, so calling it creates the manager if it does not exist yet.
     */
    public static void setEnabled(boolean enabled) {
        PrefetchManager.getInstance().enabled = enabled;
    }

    public static void init(Application app, IPrefetchProvider provider) {
        // The provider is set before context setup, so it is already in place when the disk cache
        // and helpers are created.
        getInstance().provider = provider;
        getInstance().initWithContext(app);
    }

    public void initWithContext(Context context) {
        // Only the first context is used. Later calls, including those from bindActivity, change
        // nothing.
        if (appContext == null) {
            appContext = context;
            diskCache = new PrefetchDiskCache(context);
            initDebug(context);
            DebugMonitor.getInstance().init(context);
            // The web prefetcher receives the same disk cache instance that this manager uses.
            WebPrefetcher.getInstance().init(context, diskCache);
        }
    }

    public void initDebug(Context context) {
        // Reads appContext rather than the parameter. initWithContext assigns appContext just
        // before calling this method.
        debugMode = Environments.isDebugState(appContext);
        DebugMonitor.getInstance().registerActivityCallbacks(context);
        DebugMonitor.resumeIfOpen(context);
    }

    /**
     * A null or empty provider account is normalized to "". This keeps the equals() check in
     * registerModel working on the new value.
     */
    private String getAccountId() {
        String accountId = getProvider().getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            accountId = "";
        }
        return accountId;
    }

    /**
     * Converts seconds to milliseconds. For example, 30 gives 30000. A value of 0 or below falls
     * back to 10000 ms for DEFAULT mode and 86400000 ms (24 h) for other modes.
     */
    private long resolveCacheTime(long cacheTime, PrefetchCacheMode cacheMode) {
        if (cacheTime <= 0) {
            if (cacheMode == PrefetchCacheMode.DEFAULT) {
                return 10 * 1000;
            } else {
                return 24 * 60 * 60 * 1000;
            }
        }
        return cacheTime * 1000;
    }

    private void removeOnUpgrade(String key, int cacheIgnoreAppUpgrade) {
        // The persisted entry is deleted unless the config sets cacheIgnoreAppUpgrade to 1, and
        // only when PrefetchDiskCache.isLoaded() is true.
        if (diskCache.isLoaded() && cacheIgnoreAppUpgrade != 1) {
            // 清理历史版本数据
            diskCache.removeString(key);
        }
    }

    /**
     * Restores models whose keys are in the saved URL set. Only unexpired models are put into the
     * live map; expired ones are deleted from disk.
     */
    public void loadDiskModels() {
        if (diskLoaded) {
            return;
        }
        Map<String, PrefetchModel> models = PrefetchModelStore.getInstance().getAllModels();

        // The URL set is stored under a fixed key that sits in the same storage as the model
        // entries.
        String urls = diskCache.getString("prefetch_model_url_set");
        Logger.log("Disk Load:" + urls);
        if (!TextUtils.isEmpty(urls)) {
            try {
                // Gson parses the raw Set type, and each element is used as a storage key. Any
                // exception stops the loop, and models not yet loaded stay on disk unread.
                Set<String> urlSet = gson.fromJson(urls, Set.class);
                for (String key : urlSet) {
                    PrefetchModel model = loadModel(key);
                    if (model != null) {
                        if (model.isDataNoExpired()) {
                            models.put(key, model);
                        } else {
                            diskCache.removeString(key);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Set even after a failure, so loading is never retried.
        diskLoaded = true;
    }

    /**
     * The JSONObject fields are turned into strings so Gson can write them out. loadModel rebuilds
     * them from these strings.
     */
    public void saveModel(PrefetchModel model) {
        if (model.result != null) {
            model.resultStr = model.result.toString();
        }
        if (model.requestJson != null) {
            model.requestJsonStr = model.requestJson.toString();
        }
        if (model.responseHandlerParams != null) {
            model.responseHandlerParamsStr = model.responseHandlerParams.toString();
        }
        String json = gson.toJson(model);
        // The URL set is rewritten after the model is saved, but it lists only models with a
        // result. A model saved without a result is therefore not restored.
        diskCache.saveString(model.fullUrl, json);
        saveModelUrlSet();
    }

    private void saveModelUrlSet() {
        // Reflects the current in-memory store, not what is on disk. Removed models drop out of
        // the set.
        String urls = gson.toJson(PrefetchModelStore.getInstance().getCompletedUrls());
        Logger.log("Disk Write:" + urls);
        diskCache.saveString("prefetch_model_url_set", urls);
    }

    /**
     * Returns null when the key has no stored JSON. On a parse error after Gson succeeded, the
     * model is still returned, with only the JSON fields that were rebuilt before the error.
     */
    public PrefetchModel loadModel(String key) {
        PrefetchModel model = null;
        try {
            String json = diskCache.getString(key);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            model = gson.fromJson(json, PrefetchModel.class);
            if (!TextUtils.isEmpty(model.resultStr)) {
                model.result = new JSONObject(model.resultStr);
            }
            if (!TextUtils.isEmpty(model.requestJsonStr)) {
                model.requestJson = new JSONObject(model.requestJsonStr);
            }
            if (!TextUtils.isEmpty(model.responseHandlerParamsStr)) {
                model.responseHandlerParams = new JSONObject(model.responseHandlerParamsStr);
            }
            // Cleared so that an UPDATE-mode model loaded from disk refreshes on its first serve.
            model.hasFirstRequest = false;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return model;
    }

    /**
     * May be null until the executor has run the constructor's task.
     */
    public WebPrefetchStore getWebStore() {
        return webStore;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Implemented in requestModel. Both methods hand their work back to the executor, so the
     * provider can call them from any thread.
     */
    public interface RequestCallback {
        void onSuccess(JSONObject response);

        void onFailure(String code, String message);
    }
}
