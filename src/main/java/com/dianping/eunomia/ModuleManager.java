package com.dianping.eunomia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.cache.DiskCache;
import com.dianping.cache.memory.CacheManager;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.meituan.android.paladin.PaladinResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Singleton that fetches the module configuration from the server and stores it for ModuleHelper
 * to read. A request is sent through MApiService with this object as listener. On success, the
 * result is decoded on an IO thread and written to the disk cache under the current version, and
 * the previous version's entry is removed. Back on the main thread, the memory caches are then
 * cleared so the next lookup parses the new data. It also records which channel was last
 * requested.
 */
public class ModuleManager implements RequestListener2 {
    private static ModuleManager instance;

    /**
     * Set to wall-clock milliseconds each time a non-null config arrives.
     */
    private long lastRequestTime = 0;
    private long refreshInterval = 1000 * 60 * 60;
    /**
     * While this stays -1, getVersion falls back to the app's version code.
     */
    private int version = -1;

    private Context context;
    private MApiService mapiService;
    private MApiRequestSpec request;

    private Handler handler = new Handler();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Written by getEntries and getNames. getFirstAvailableNames leaves it at the last channel it
     * tried when none has rows.
     */
    private String currentChannel = "";

    static {
        PaladinResources.register("68120d4a273f48a40ffd4ae63916bc09");
    }

    /**
     * The request and response are cast to their MApi types before handling.
     */
    @Override
    public void onRequestFailed(Request2 mapiRequest, Response2 mapiResponse) {
        this.handleRequestFailure((MApiRequestSpec)mapiRequest, (MApiResponse)mapiResponse);
    }

    @Override
    public void onRequestFinish(Request2 mapiRequest, Response2 mapiResponse) {
        this.handleRequestSuccess((MApiRequestSpec)mapiRequest, (MApiResponse)mapiResponse);
    }

    private ModuleManager() {

    }

    public static synchronized ModuleManager getInstance() {
        if (instance == null)
            instance = new ModuleManager();
        return instance;
    }

    /**
     * Before refreshIfDue has set the context, getVersionCode receives null and returns 0, so the
     * disk-cache key and request use version 0.
     */
    public int getVersion() {
        if (this.version != -1)
            return this.version;
        else
            return EunomiaUtils.getVersionCode(this.context);
    }

    /**
     * fetch modules config (modulesconfig.bin) from remote server
     */
    public void refreshIfDue() {
        // The context and service are taken from the application instance on the first call and
        // reused afterwards.
        if (context == null && com.dianping.base.app.DPApplication.instance() != null) {
            context = com.dianping.base.app.DPApplication.instance();
            mapiService = com.dianping.base.app.DPApplication.instance().mapiService();
        }
        if (mapiService == null || context == null) {
            return;
        }

        // Each call that has a context and service sends a new request, aborting any one still
        // pending.
        sendRequest();
    }

    /**
     * get module entries (with url)
     */
    public List<ArrayList<ModuleEntry>> getEntries(Context ctx, final String channel) {
        this.currentChannel = channel;
        return ModuleHelper.getInstance().loadEntries(ctx, channel);
    }

    /**
     * get module names
     */
    public List<ArrayList<String>> getNames(Context ctx, final String channel) {
        this.currentChannel = channel;
        return ModuleHelper.getInstance().loadNames(ctx, channel);
    }

    /**
     * Passing false skips the memory-cache read but still stores the parsed result.
     */
    public List<ArrayList<String>> getNames(Context context, String channel, boolean cache) {
        currentChannel = channel;
        return ModuleHelper.getInstance().loadNames(context, channel, cache);
    }

    /**
     * get the first available module names list
     */
    public List<ArrayList<String>> getFirstAvailableNames(Context ctx, String[] channels) {
        // Tries the channels in order, bypassing the memory cache, and returns the first non-empty
        // grid. It returns null when every channel is empty. The array must not be null.
        for (String ch : channels) {
            List<ArrayList<String>> l = getNames(ctx, ch, false);
            if (l != null && !l.isEmpty()) {
                this.currentChannel = ch;
                return l;
            }
        }
        return null;
    }

    public String getCurrentChannel() {
        return this.currentChannel;
    }

    /**
     * Clearing these caches makes the next getNames or getEntries reparse from the disk cache.
     */
    public void clearMemoryCache() {
        CacheManager.getCache("eunomiamemoryframechannel").clear();
        CacheManager.getCache("eunomiamemoryconfigchannel").clear();
        CacheManager.getCache("eunomiamemorycacheconfigchannel").clear();
    }

    private void sendRequest() {
        // The abort keeps only one request in flight, so a stale response cannot arrive after a
        // newer one.
        if (request != null) {
            mapiService.abort(request, this, true);

            request = null;
        }

        // Records the send time in preferences named after the package.
        SharedPreferences netSp = context.getSharedPreferences(context.getPackageName(),
                                                                Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss SSS");
        String time = sdf.format(new Date());
        netSp.edit().putString("module_req_time", time.toString()).apply();
        // The query carries the current version, the same number used to build the disk-cache key.
        request = SecureMApiRequest
                .get2(
                    "http://config.example/mapi/framework/modulesconfig.bin?vcode=" + getVersion(),
                    CacheType.SERVICE);
        // The outcome arrives through onRequestFinish or onRequestFailed.
        mapiService.exec(request, this);

        // Any failure from the log call is swallowed so that it cannot interrupt sending.
        try {
            NovaCodeLog.info(com.dianping.eunomia.ModuleManager.class,
                               "ModuleManager Request Send : " + time);
        } catch (Exception e) {
        }
    }

    public void handleRequestFailure(MApiRequestSpec arg0, MApiResponse arg1) {
        // Clearing the field means the next sendRequest has nothing to abort.
        request = null;
        try {
            NovaCodeLog.info(com.dianping.eunomia.ModuleManager.class,
                               "ModuleManager Request Failed ");
        } catch (Exception e) {
        }
    }

    public void handleRequestSuccess(MApiRequestSpec arg0, MApiResponse resp) {

        // A response without a result is ignored: nothing is written and the memory caches are
        // kept.
        final DPObject result = (DPObject) resp.result();

        if (result == null)
            return;

        final MApiResponse response = resp;

        // Decoding and disk writes run on an IO thread; the outcome is delivered on the main
        // thread.
        Observable.create(new Observable.OnSubscribe<ModulesConfig>() {

            @Override
            public void call(Subscriber<? super ModulesConfig> subscriber) {
                ModulesConfig config;
                try {
                    // Besides decoding, this block records the response time, the response headers
                    // (one name:value per line) and the isSuccess flag in the moduleconfig
                    // preferences.
                    config = result.decodeToObject(ModulesConfig.DECODER);

                    SimpleDateFormat sdf;
                    SharedPreferences netSp = context.getSharedPreferences(
                            "moduleconfig", Context.MODE_PRIVATE);
                    sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss SSS");
                    String time = sdf.format(new Date());
                    netSp.edit().putString("shopinfo_moduleconfig_resp_time", time.toString()).apply();
                    StringBuilder sb = new StringBuilder();
                    List<NameValuePair> headers = response.headers();
                    if (headers != null) {
                        int len = headers.size();
                        for (int i = 0; i < len; i++) {
                            NameValuePair h = headers.get(i);
                            sb.append(h.getName());
                            sb.append(":");
                            sb.append(h.getValue());
                            sb.append("\n");
                        }
                    }
                    netSp.edit().putString("shopinfo_moduleconfig_header", sb.toString()).
                            putString("shopinfo_moduleconfig_iscache", response.isSuccess() + "").
                            apply();
                } catch (Exception e) {
                    // A failure to decode or write preferences goes to the error handler, which
                    // only prints the stack trace.
                    subscriber.onError(e);
                    return;
                }
                // A config is written only when it has at least one KV and the disk write reports
                // success; otherwise no old version is touched.
                if (config != null && config.configs != null && config.configs.length > 0
                        && DiskCache.getInstance().put(
                                "moduleconfiglist" + "_" + ModuleManager.this.getVersion(),
                                null,
                                config,
                                31539600000L, false)) {

                    Object obj = DiskCache.getInstance().getObject(
                                "eunomia_versioncode", null, 31539600000L);
                    // Reads the version stored with the previous write, or 0 when none is stored.
                    int versionCache = obj != null && obj instanceof Integer ? ((Integer) obj).intValue() : 0;
                    // For example, with current version 120 and stored 110, the code removes
                    // moduleconfiglist_110 and stores 120, keeping a single version on disk.
                    if (ModuleManager.this.getVersion() != versionCache) {
                        NovaCodeLog.info(
                            ModuleManager.class,
                            "update cache file to version "
                            + ModuleManager.this.getVersion()
                            + "; delete version "
                            + versionCache);
                        DiskCache.getInstance().remove(
                            "moduleconfiglist" + "_" + versionCache, null);
                        DiskCache.getInstance().put(
                            "eunomia_versioncode", null, ModuleManager.this
                                                                 .getVersion(),
                            31539600000L, false);
                    }

                }
                // The config is emitted even when it was empty and not written, so the memory
                // caches are still cleared.
                subscriber.onNext(config);

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ModulesConfig>() {

            @Override
            public void call(ModulesConfig config) {

                onConfigLoaded(config);
            }

            protected void onConfigLoaded(ModulesConfig config) {

                if (config == null) {
                } else {
                    // A null config leaves the timestamp and the memory caches untouched.
                    ModuleManager.this.lastRequestTime = System.currentTimeMillis();
                    ModuleManager.this.clearMemoryCache();
                }
            }

        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable e) {

                onConfigError(e);
            }

            protected void onConfigError(Throwable e) {

                e.printStackTrace();
            }

        });
    }
}
