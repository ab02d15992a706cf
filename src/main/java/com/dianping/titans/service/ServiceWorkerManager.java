package com.dianping.titans.service;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.IoThreadManager;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.bundle.service.BundleService;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 标记ServiceWorker容器的管理类
 */
public class ServiceWorkerManager {
    static {
        b.a("216820b70d17165b64ee8f287fc13212");
    }

    public static ServiceWorkerManager getInstance(Context context) {
        return null;
    }

    static final boolean DEBUG = false;
    private static final String TAG = "knb_swm";
    /** The registered scopes' rules, kept by scope. */
    private static final String STORAGE_CONFIG = "knb_sw_config";

    private static volatile ServiceWorkerManager sInstance;
    private static final Map<WebView, ServiceWorker> WORKERS = new WeakHashMap<>();

    private final Context mContext;
    private final Map<String, List<ServiceConfig>> mConfigs = new ConcurrentHashMap<>();
    private volatile Retrofit mRetrofit;

    private ServiceWorkerManager(Context context) {
        mContext = context;
        try {
            ServiceConfigListSerializer serializer = new ServiceConfigListSerializer();
            for (Map.Entry<String, ?> entry : storage().getAll().entrySet()) {
                List<ServiceConfig> configs = serializer.deserializeFromString(String.valueOf(entry.getValue()));
                if (configs != null) {
                    mConfigs.put(entry.getKey(), configs);
                }
            }
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, e);
            }
        }
    }

    /** Makes the manager once per process (with the application context); false without a context. */
    static boolean createInstance(Context context) {
        if (context == null) {
            return false;
        }
        if (sInstance == null) {
            synchronized (ServiceWorkerManager.class) {
                if (sInstance == null) {
                    Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
                    KNBRuntime.getRuntime().setContext(app);
                    // the offline bundles' downloads (business 100)
                    BundleService.init(app, 100, null);
                    sInstance = new ServiceWorkerManager(app);
                }
            }
        }
        return true;
    }

    /** The manager, or null while none was made. */
    static ServiceWorkerManager getInstance() {
        return sInstance;
    }

    /** The service worker of a page's web view (one a view), or null without a view. */
    public static ServiceWorker getServiceWorker(WebView webView) {
        if (webView == null || !createInstance(webView.getContext())) {
            return null;
        }
        synchronized (WORKERS) {
            ServiceWorker worker = WORKERS.get(webView);
            if (worker == null) {
                worker = new ServiceWorker();
                WORKERS.put(webView, worker);
            }
            return worker;
        }
    }

    Context getContext() {
        return mContext;
    }

    private CIPStorageCenter storage() {
        return CIPStorageCenter.instance(mContext, STORAGE_CONFIG);
    }

    /** Requests with full urls; a JSONObject body is sent as its JSON text, answers are read by the worker's Gson. */
    Retrofit getRetrofit() {
        if (mRetrofit == null) {
            synchronized (this) {
                if (mRetrofit == null) {
                    mRetrofit = new Retrofit.Builder()
                            .baseUrl("https://bundle.example/")
                            .callFactory(UrlConnectionCallFactory.create())
                            .addConverterFactory(new JSONObjectConverterFactory())
                            .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                            .build();
                }
            }
        }
        return mRetrofit;
    }

    /**
     * The first registered scope that holds the page (its url starts with the scope) and has a rule
     * matching the resource url, with that rule.
     */
    Pair<String, ServiceConfig> getFirstMatchedConfig(String url, String pageUrl) {
        for (Map.Entry<String, List<ServiceConfig>> entry : mConfigs.entrySet()) {
            String scope = entry.getKey();
            if (pageUrl == null || !pageUrl.startsWith(scope)) {
                continue;
            }
            for (ServiceConfig config : entry.getValue()) {
                if (config.match(url)) {
                    return new Pair<>(scope, config);
                }
            }
        }
        return null;
    }

    /** Fetches the scope's rules from the config url (off the main thread) and registers them. */
    void register(final String scope, final String configUrl, final ServiceWorker.IRegisterListener listener) {
        KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                try {
                    Response<List<ServiceConfig>> response =
                            getRetrofit().create(Api.class).getServiceConfigs(configUrl).execute();
                    List<ServiceConfig> configs = response == null || !response.isSuccessful() ? null : response.body();
                    if (configs == null || configs.isEmpty()) {
                        code = ServiceWorker.IRegisterListener.ERROR_CONFIG_EMPTY;
                        message = "configure empty";
                    } else if (register(scope, configs)) {
                        code = ServiceWorker.IRegisterListener.ERROR_SUCCEED;
                        message = "succeed";
                    } else {
                        code = ServiceWorker.IRegisterListener.ERROR_INNER;
                        message = "save failed";
                    }
                } catch (Throwable e) {
                    code = ServiceWorker.IRegisterListener.ERROR_INNER;
                    message = String.valueOf(e.getMessage());
                }
                if (listener != null) {
                    final int resultCode = code;
                    final String resultMessage = message;
                    // the page hears the result on the main thread
                    IoThreadManager.getInstance().postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(scope, resultCode, resultMessage);
                        }
                    });
                }
            }
        });
    }

    /** Keeps the scope's rules (in place of any it had); false for no scope or when they cannot be stored. */
    boolean register(String scope, List<ServiceConfig> configs) {
        if (TextUtils.isEmpty(scope) || configs == null) {
            return false;
        }
        List<ServiceConfig> copy = new ArrayList<>(configs);
        for (ServiceConfig config : copy) {
            config.scope = scope;
        }
        if (!storage().setObject(scope, copy, new ServiceConfigListSerializer())) {
            return false;
        }
        mConfigs.put(scope, copy);
        return true;
    }

    /** Drops the scope's rules, its bundle info and its cached files; false when the scope was not registered. */
    boolean unregister(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return false;
        }
        boolean registered = mConfigs.remove(scope) != null;
        storage().remove(scope);
        CacheManager cacheManager = CacheManager.getInstance();
        cacheManager.removeOfflineBundleInfo(scope);
        cacheManager.removeAllScopeCacheInfo(scope);
        cacheManager.removeUsage(scope);
        OfflineResponseManager.clearScopeAsync(scope);
        return registered;
    }
}
