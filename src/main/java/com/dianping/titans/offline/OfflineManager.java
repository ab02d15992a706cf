package com.dianping.titans.offline;

import android.content.Context;

import com.dianping.titans.offline.entity.OfflineConfig;
import com.dianping.titans.offline.entity.OfflineConfigCIPSerializer;
import com.dianping.titans.offline.entity.OfflineHornConfig;
import com.dianping.titans.offline.entity.OfflineRuleItem;
import com.dianping.titans.service.BundleUtils2;
import com.dianping.titans.service.FileCleaner;
import com.dianping.titans.service.JSONObjectConverterFactory;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.android.knb.util.Reporter;
import com.sankuai.meituan.bundle.service.BundleService;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The offline bundles of the web container: it runs updates (OfflineUpdater, on the container's
 * thread pool), keeps each installed bundle's config (one a scope, in the cache store) and files
 * (under files/titans_offline/SCOPE), and the rules of their resources by url.
 */
public class OfflineManager {
    public static final String TAG = "knb_offline";
    /** The bundle downloads' business id (BundleService). */
    static final int BUNDLE_BIZ = 100;

    private static final OfflineManager INSTANCE = new OfflineManager();

    private final Map<String, OfflineRuleItem> rules = new ConcurrentHashMap<>();
    private volatile Retrofit retrofit;

    public static OfflineManager getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return KNBRuntime.getRuntime().getContext();
    }

    /** The store of the installed bundles' configs. */
    public static class CacheStore {
        private final CIPStorageCenter storage;

        CacheStore(CIPStorageCenter storage) {
            this.storage = storage;
        }

        public <T> boolean save(String key, T value, ICIPSerializer<T> serializer) {
            return storage.setObject(key, value, serializer);
        }
    }

    private CIPStorageCenter storage() {
        return CIPStorageCenter.instance(context(), "knb_offline_bundle");
    }

    public CacheStore getCacheStore() {
        return new CacheStore(storage());
    }

    /** The installed bundles' configs by scope. */
    public Map<String, OfflineConfig> getLocalConfigs() {
        Map<String, OfflineConfig> configs = new HashMap<>();
        OfflineConfigCIPSerializer serializer = new OfflineConfigCIPSerializer();
        for (Map.Entry<String, ?> entry : storage().getAll().entrySet()) {
            OfflineConfig config = serializer.deserializeFromString(String.valueOf(entry.getValue()));
            if (config != null) {
                configs.put(entry.getKey(), config);
            }
        }
        return configs;
    }

    /** Requests with full urls; a JSONObject body goes as its JSON text. */
    public Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (this) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl("https://bundle.example/")
                            .callFactory(UrlConnectionCallFactory.create())
                            .addConverterFactory(new JSONObjectConverterFactory())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /** Whether updates ask the test bundle server (the container's debug mode). */
    public boolean isTestEnv() {
        return EnvUtil.self().debugTitans();
    }

    public File getBundleDir() throws IOException {
        File dir = new File(context().getFilesDir(), "titans_offline");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("mkdir fail");
        }
        return dir;
    }

    public void addRule(String url, OfflineRuleItem item) {
        rules.put(url, item);
    }

    /**
     * Starts an update of the given bundles (debugMode: ask the test bundle server); false when it
     * could not start.
     */
    public boolean update(List<OfflineHornConfig> bundles, boolean debugMode) {
        if (bundles == null || bundles.isEmpty() || context() == null) {
            return false;
        }
        BundleService.init(context(), BUNDLE_BIZ, null);
        return KNBRuntime.getRuntime().executeOnThreadPool(new OfflineUpdater(bundles, debugMode));
    }

    /** Drops the scope's bundle (files, rules and config). */
    public void unregister(String scope) {
        removeBundle(scope);
    }

    /** Deletes the scope's bundle files and rules; its config stays (the server is asked with its hash). */
    public void deleteBundle(String scope) {
        Iterator<Map.Entry<String, OfflineRuleItem>> it = rules.entrySet().iterator();
        while (it.hasNext()) {
            String project = it.next().getValue().getProject();
            if (scope != null && scope.equals(project)) {
                it.remove();
            }
        }
        try {
            FileCleaner.deleteAndMeasure(new File(getBundleDir(), BundleUtils2.toSafeName(scope)));
        } catch (IOException e) {
            trackError("delete", scope + ": " + e.getMessage());
        }
    }

    /** Deletes the scope's bundle and forgets its config. */
    public void removeBundle(String scope) {
        deleteBundle(scope);
        if (scope != null && context() != null) {
            storage().remove(scope);
        }
    }

    /** Rebuilds the rules from the installed bundles' configs. */
    public void reset() {
        rules.clear();
        if (context() == null) {
            return;
        }
        for (OfflineConfig config : getLocalConfigs().values()) {
            if (config.getResource() == null) {
                continue;
            }
            for (OfflineRuleItem item : config.getResource()) {
                rules.put(item.getUrl(), item);
            }
        }
    }

    public static void trackError(String type, String message) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("message", message);
        Reporter.report("titansx-offline-error", data);
    }
}
