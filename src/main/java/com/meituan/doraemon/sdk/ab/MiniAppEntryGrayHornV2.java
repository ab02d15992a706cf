/*
 * Keeps an in-memory table of entry URLs that should open a mini app instead, built from a remote
 * gray config and read by the route filter. register() sets up the config source for each process:
 * the main process subscribes through MCHorn.register, while a mini-app process reads the cached
 * config and re-reads it whenever the main process broadcasts a change. Each callback clears
 * entryConfigMap and turns every enabled item into MiniAppGrayEntryConfig copies keyed by base
 * URL, each with its query parameters. It then queues those base URLs for registration on the UI
 * thread. Lookups such as getEntryGrayUrl pick a stored config whose parameters all appear in the
 * request. The callback and the public accessors synchronize on the singleton, and that lock
 * guards entryConfigMap.
 */
package com.meituan.doraemon.sdk.ab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.update.MRNBundleConfigManager;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.entry.GrayMiniAppConfig;
import com.meituan.doraemon.sdk.ab.entry.GrayRouterFilter;
import com.meituan.doraemon.sdk.ab.entry.IMiniAppEntryGray;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiniAppEntryGrayHornV2 implements IMCTranslateUriToMiniAppUri, IMiniAppEntryGray {


    private static final String TAG = "MiniAppEntryGrayHornV2";
    /**
     * Set to true only after internalRegister has returned, so isInited reports that registration
     * was attempted, not that any config has arrived.
     */
    private boolean inited;

    static {
        b.a("f94ba541cf1970444b68762f2405d279");
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * One stored gray rule: a base URL plus the query parameters that a request must carry for the
     * rule to apply, and the mini app it maps to.
     */
    public class MiniAppGrayEntryConfig implements Cloneable {
        public String baseUrl;
        public boolean enable;
        public boolean global;  //是否是全局灰度
        public String entry;
        public String miniAppId;
        @NonNull
        public Map<String, String> paramKeysValues; //url中的参数 (自动获取)
        /**
         * All URLs of the config item; each stored clone keeps the full list, though only baseUrl
         * and paramKeysValues identify it.
         */
        public List<String> urls; //Horn下发配置


        /**
         * 浅复制，urls列表会另行复制
         */
        @Override
        public MiniAppGrayEntryConfig clone() {
            try {
                // The shallow copy shares paramKeysValues with the source, so putEntryGrayUrl
                // gives each clone a fresh map before filling it.
                MiniAppGrayEntryConfig configClone = (MiniAppGrayEntryConfig)super.clone();
                // urls is non-null here because putEntryGrayUrl, the only caller, returns early
                // when the list is null or empty.
                configClone.urls = new ArrayList<>(this.urls);
                return configClone;
            } catch (CloneNotSupportedException e) {
            }
            return null;
        }

        @Override
        public int hashCode() {
            // Hashes only baseUrl and the parameter pairs, the same fields that equals compares,
            // so miniAppId, entry and the flags do not affect set membership.
            int result = 17;
            if(baseUrl != null) {
                result = 31 * result + baseUrl.hashCode();
            }
            if(paramKeysValues != null && paramKeysValues.size() > 0) {
                Set<String> keys = paramKeysValues.keySet();
                for(String k : keys) {
                    String val = paramKeysValues.get(k);
                    result = 31 * result + ((k == null ? 0 : k.hashCode()) ^ (val == null ? 0 : val.hashCode()));
                }
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MiniAppGrayEntryConfig)) {
                return false;
            }

            // Two configs for different mini apps are equal when baseUrl and parameters match, so
            // a HashSet keeps only the first one added.
            MiniAppGrayEntryConfig cfg = (MiniAppGrayEntryConfig)obj;

            if (!TextUtils.equals(baseUrl, cfg.baseUrl)) {
                return false;
            }

            // The same map object, or null on both sides, counts as equal without walking the
            // entries.
            if(paramKeysValues == cfg.paramKeysValues) {
                return true;
            } else if(paramKeysValues.size() != cfg.paramKeysValues.size()) {
                return false;
            } else if(paramKeysValues.isEmpty()) {
                return true;
            } else {
                // Sizes already match, so checking that every key here has an equal value there is
                // enough; a key missing on the other side reads as null and fails unless this
                // value is also null.
                for(String key : paramKeysValues.keySet()) {
                    String val = paramKeysValues.get(key);
                    String tVal = cfg.paramKeysValues.get(key);
                    if(!TextUtils.equals(val, tVal)) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("GrayEntryConfig[ ");
            sb.append("baseUrl:").append(baseUrl).append(" , ");
            sb.append("enable:").append(enable).append(" , ");
            sb.append("global:").append(global).append(" , ");
            sb.append("entry:").append(entry).append(" , ");
            sb.append("miniAppId:").append(miniAppId).append(" ****** ");
            if(urls != null && urls.size() > 0) {
                for(int i = 0; i < urls.size(); i ++) {
                    sb.append("url" + i).append(": " + urls.get(i)).append( " ****** ");
                }
            }
            if(paramKeysValues != null) {
                sb.append(paramKeysValues.toString());
            }
            sb.append(" ]");
            return sb.toString();
        }
    }

    private GrayRouterFilter grayRouterFilter;

    /**
     * key: entryUrl
     * value: 同一个key对应的所有灰度配置
     *
     * 使用Set 来保存同一个baseUrl对应不同param配置，通过equals区分
     *   param不相同的配置也不相同，通过GrayEntryConfig的equals来判断
     *
     * 注：仅有enable为true时才向该Map写入
     */
    private Map<String, Set<MiniAppGrayEntryConfig>> entryConfigMap = new HashMap<>();

    /**
     * volatile lets the double-checked locking in getInstance publish the fully built instance to
     * threads that skip the synchronized block.
     */
    private volatile static MiniAppEntryGrayHornV2 instance = null;

    private MiniAppEntryGrayHornV2() {
        grayRouterFilter = new GrayRouterFilter(this);
    }

    public static MiniAppEntryGrayHornV2 getInstance() {
        if (instance == null) {
            synchronized (MiniAppEntryGrayHornV2.class) {
                if (instance == null) {
                    instance = new MiniAppEntryGrayHornV2();
                }
            }
        }
        return instance;
    }

    @Override
    @UiThread
    public Uri translateUriToMiniAppUri(Uri uri, boolean paramsAppend) {
        // Only delegates; the filter does the translation and can call back into this object's
        // lookups.
        return grayRouterFilter.translateUriToMiniAppUri(uri, paramsAppend);
    }

    private void internalRegister() {
        HornCallback listener = new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                MCLog.logan(TAG , "Globals HornCallback result:" + s);

                // Holds the same lock as the synchronized lookups, so a reader never sees the map
                // half cleared or half filled.
                synchronized (MiniAppEntryGrayHornV2.this) {
                    // A failed fetch clears all gray rules, while a successful one with an empty
                    // string leaves the current rules and sends no broadcast.
                    if (b) {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                Gson gson = new Gson();
                                Map<String, Map> maps = gson.fromJson(s, HashMap.class);
                                // The map is cleared only after the JSON has parsed, so a string
                                // that is not JSON keeps the previous config. A cast error in one
                                // entry ends the loop, and entries parsed before it stay in the
                                // map. A missing global or enable field reads as false.
                                removeAllEntryGrayUrls();
                                if (maps != null && maps.size() > 0) {
                                    // Only reports format problems in debug mode; it does not
                                    // filter what is parsed next.
                                    checkGrayConfigItemFormat(maps);

                                    Set<String> keySet = maps.keySet();
                                    for (String key : keySet) {
                                        if (TextUtils.isEmpty(key)) continue;
                                        parseMiniAppEntryGrayConfig(key, maps.get(key));
                                    }
                                }
                            } catch (Exception e) {
                                /*
                                 * MCDebug模式下上报Horn下发的配置不是JSON字符串的情况
                                 */
                                checkJSONFormat(e, s);
                                MCLog.codeLog(TAG, e);
                            }

                            // The broadcast goes out even when parsing threw, so mini-app
                            // processes re-read the cache either way.
                            if (MCProcessManager.isMainProcess(MCEnviroment.getAppContext())) {
                                /**
                                 * Horn下发一条配置到多进程中，广播用于触发多进程更新
                                 */
                                sendGrayChangedBroadcast();
                            }
                        }
                    } else {
                        removeAllEntryGrayUrls();
                    }
                }
                MCLog.logan(TAG, "Globals HornCallback parse end");
            }
        };

        // A process that is neither the mini-app process nor the main process registers nothing
        // and keeps an empty table.
        if (MCProcessManager.isMiniAppProcess(MCEnviroment.getAppContext())) {
            registerGrayChangedReceiver(listener);
            // Reads the cached config once at start; later updates reach this process only through
            // the broadcast receiver registered just above.
            MCHorn.accessCache(getGloablEntryGrayConfigKey(), listener);
        } else if (MCProcessManager.isMainProcess(MCEnviroment.getAppContext())) {
            MCHorn.register(getGloablEntryGrayConfigKey(), listener);
            MCLog.logan(TAG, "Globals register init");
        }
    }

    @UiThread
    public void register() {
        internalRegister();
        inited = true;
    }

    private void sendGrayChangedBroadcast() {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("app:entry_gray_changed");
                // Limiting the intent to this app's package keeps the broadcast inside the app's
                // own processes.
                intent.setPackage(MCEnviroment.getAppContext().getPackageName());
                MCEnviroment.getAppContext().sendBroadcast(intent);
            }
        });
    }

    private void registerGrayChangedReceiver(final HornCallback callback) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent != null && "app:entry_gray_changed".equals(intent.getAction())) {
                            // Re-reads the cache with the same callback, so the mini-app process
                            // rebuilds its table the same way the main process did.
                            MCHorn.accessCache(getGloablEntryGrayConfigKey(), callback);
                        }
                    }
                };

                IntentFilter filter = new IntentFilter("app:entry_gray_changed");
                // If registration throws, the failure is only logged and this process keeps
                // whatever the first cache read gave it.
                try {
                    MCEnviroment.getAppContext().registerReceiver(receiver, filter);
                } catch (Exception e) {
                    MCLog.codeLog(TAG, e);
                }
            }
        });

    }

    private void parseMiniAppEntryGrayConfig(String key, Map mapData) {
        if (mapData != null && mapData.size() > 0) {
            MiniAppGrayEntryConfig miniAppInfo = new MiniAppGrayEntryConfig();
            // The map comes from Gson parsing into HashMap, so only a JSON boolean true counts;
            // the string "true" reads as false.
            miniAppInfo.global = Boolean.TRUE.equals(mapData.get("global"));
            miniAppInfo.enable = Boolean.TRUE.equals(mapData.get("enable"));
            // These casts require entry to be a JSON string and urls a JSON array; any other type
            // throws and ends parsing of the remaining items.
            miniAppInfo.entry = (String) mapData.get("entry");
            miniAppInfo.urls = (List<String>) mapData.get("urls");
            // Disabled items are never stored, so lookups need not filter on enable.
            if (true == miniAppInfo.enable) {
                putEntryGrayUrl(key, miniAppInfo.urls, miniAppInfo);
            }
        }
    }

    private void removeAllEntryGrayUrls() {
        entryConfigMap.clear();
    }

    @Override
    public synchronized boolean checkExistGrayEntryByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Matches the base URL exactly, without its query, as stored by putEntryGrayUrl.
        return entryConfigMap.containsKey(url);
    }

    @Override
    public synchronized GrayMiniAppConfig getEntryGrayUrl(String url, Map<String, String> params, boolean bundleVerify) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Set<MiniAppGrayEntryConfig> configs = entryConfigMap.get(url);
        MiniAppGrayEntryConfig targetCfg = null;
        // Set order is not defined, so when several configs match, which one is chosen depends on
        // HashSet iteration; a config with no parameters matches any request.
        if(null != configs && configs.size() > 0) {
            for(MiniAppGrayEntryConfig cfg : configs) {
                boolean good = urlParamKeysValuesContains(cfg.paramKeysValues, params);
                if(good) {
                    targetCfg = cfg;
                    break;
                }
            }
        }

        if(targetCfg != null && (targetCfg.enable) && !TextUtils.isEmpty(targetCfg.miniAppId)) {
            // With bundleVerify, a rule whose bundle is missing yields null, so the caller falls
            // back to the plain URL instead of opening an unavailable mini app.
            if ( bundleVerify && !checkBundleValideByName(targetCfg.miniAppId)) {
                return null;
            }
            GrayMiniAppConfig cfg = new GrayMiniAppConfig();
            cfg.miniAppId = targetCfg.miniAppId;
            // Global rules never carry an entry; only a non-global rule with a non-empty entry
            // passes it on.
            if(!targetCfg.global && !TextUtils.isEmpty(targetCfg.entry)) {
                cfg.entry = targetCfg.entry;
            }
            return cfg;
        } else {
            return null;
        }

    }

    private boolean checkBundleValideByName(String bundleName) {
        boolean result;
        // The id is converted to a bundle name first, and the bundle counts as usable when either
        // the storage manager or the bundle config manager knows it.
        String originIdentifier = CommonUtils.convertToBundleName(bundleName);
        if (MRNStorageManager.sharedInstance().getBundle(originIdentifier) == null &&
                MRNBundleConfigManager.getBundle(originIdentifier) == null) {
            result = false;
        } else {
            result = true;
        }
        MCLog.logan(TAG, "checkBundleValideByName: " + result);
        if (!result) {
            MCLog.codeLog(TAG, "bundle不可用：" + bundleName);
        }
        return result;
    }

    /**
     * 灰度配置转换时获取Url中的所有Param,并存入MiniAppGrayEntryConfig
     */
    private void putEntryGrayUrl(@NonNull String key,List<String> urls, @NonNull MiniAppGrayEntryConfig config) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        Set<String> baseUrls = new HashSet<>();
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) continue;
            String[] params = url.split("\\?");;
            if (params.length == 0) continue;
            String baseUrl = params[0];
            Set<MiniAppGrayEntryConfig> configSet = entryConfigMap.get(baseUrl);
            if(configSet == null) {
                configSet = new HashSet<>();
            }

            MiniAppGrayEntryConfig cfg_t = config.clone();
            // Strips the fixed prefix and keeps the text before the next underscore, e.g. key
            // "gray_min_app_config_abc_2" gives miniAppId "abc".
            String[] miniAppAndVersion = key.substring("gray_min_app_config_".length()).split("_");
            cfg_t.miniAppId = miniAppAndVersion[0];

            cfg_t.baseUrl = baseUrl;
            // A fresh map per URL, because the clone would otherwise share the source config's map
            // with every other clone.
            cfg_t.paramKeysValues = new HashMap<>();

            if(params.length > 1) {
                Uri uri = Uri.parse(url);
                if(uri != null) {
                    Set<String> keySet = uri.getQueryParameterNames();
                    if(keySet != null && !keySet.isEmpty()) {
                        for(String k : keySet) {
                            String val = uri.getQueryParameter(k);
                            cfg_t.paramKeysValues.put(k, val);
                        }
                    }
                }
            }
            // If an equal config is already in the set, add keeps the existing one, so the first
            // mini app listed for a URL and parameter set wins.
            configSet.add(cfg_t);
            entryConfigMap.put(baseUrl, configSet);
            // Collects each base URL once so that only the URLs of this config item are handed to
            // the route filter.
            baseUrls.add(baseUrl);
        }

        //将解析出来的灰度地址注册到路由过滤器
        updateRouteHandler(baseUrls);

    }

    private synchronized void printToLogan() {
        StringBuilder sb = new StringBuilder();
        sb.append("registerRouteHandler,  entryConfigMap: ").append(entryConfigMap.toString());
        MCLog.logan(TAG, sb.toString());
    }

    /**
     * Returns every base URL whose set holds a config for this mini app, serialized with Gson,
     * together with the whole set, including configs of other mini apps sharing that URL; an empty
     * id gives "".
     */
    public synchronized String getHornConfig(String miniAppId) {
        if (TextUtils.isEmpty(miniAppId)) {
            return "";
        }

        Map<String, Set<MiniAppGrayEntryConfig>> map = new HashMap<>();
        for (Map.Entry<String, Set<MiniAppGrayEntryConfig>> entry : entryConfigMap.entrySet()) {
            for (MiniAppGrayEntryConfig config : entry.getValue()) {
                if (TextUtils.equals(config.miniAppId, miniAppId)) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    public synchronized Map<String, Set<MiniAppGrayEntryConfig>> getGrayConfigMap() {
        if(entryConfigMap.isEmpty()) return new HashMap<>();
        // Copies each set so callers can iterate outside the lock, but the config objects
        // themselves are shared with the live table.
        Map<String, Set<MiniAppGrayEntryConfig>> configMap = new HashMap<>(entryConfigMap.size());
        for(String k1 : entryConfigMap.keySet()) {
            Set<MiniAppGrayEntryConfig> set = entryConfigMap.get(k1);
            Set<MiniAppGrayEntryConfig> setClone = new HashSet<MiniAppGrayEntryConfig>(set);
            configMap.put(k1, setClone);
        }
        return configMap;
    }

    private void updateRouteHandler(Set<String> urls) {
        // An empty set schedules nothing and skips checkProcessIntent.
        if (urls.size() > 0) {
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // urls is a fresh set made for this single call to putEntryGrayUrl, so the
                    // queued runnable reads a set that no later parse changes.
                    grayRouterFilter.registerRouteHandler(urls);
                    try {
                        MiniAppEntryGrayHornV2.this.printToLogan();
                    } catch (Exception e) {
                        MCLog.codeLog(TAG, e);
                    }

                    checkGrayRegisterUrlToPageRouter(urls);
                }
            });
            // Runs on the current thread right after the registration is queued, so its order
            // relative to registerRouteHandler depends on how executeOnUiThread schedules.
            grayRouterFilter.checkProcessIntent();
        }
    }

    private String getGloablEntryGrayConfigKey() {
        int appCatId = MCEnviroment.getAppCatId();
        // The config key depends on the app category id, e.g. id 7 gives
        // "doraemon_gray_app_config_7".
        return "doraemon_gray_app_config_" + appCatId;
    }

    /**
     * True when every configured parameter appears in the request with an equal value: cfg {a=1}
     * matches request {a=1, b=2}, but not {b=2}, where a reads as null.
     */
    public boolean urlParamKeysValuesContains(Map<String, String> cfgParams, Map<String, String> requestParams) {
        if(cfgParams == null || cfgParams.isEmpty()) {
            return true;
        } else if(requestParams == null) {
            return false;
        } else if(cfgParams == requestParams) {
            return true;
        } else if(cfgParams.size() > requestParams.size()) {
            return false;
        } else {
            Set<String> keySet = cfgParams.keySet();
            for(String key : keySet) {
                String valCfg = cfgParams.get(key);
                String valReal = requestParams.get(key);
                if(!TextUtils.equals(valCfg, valReal)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * MCDebug模式下上报Horn下发的配置不是JSON字符串的情况
     */
    private void checkJSONFormat(Exception e, String horn) {
        // Only syntax errors in debug mode are reported; other exceptions are just logged by the
        // caller.
        if(MCDebug.isDebug() && e instanceof JsonSyntaxException) {
            MCLog.report("入口灰度","Horn下发的配置不是JSON字符串", horn);
        }
    }

    /**
     * MCDebug模式下走到该方法检查Horn下发的字段情况
     */
    private void checkGrayConfigItemFormat(@NonNull Map<String, Map> maps) {
        if(!MCDebug.isDebug()) {
            return;
        }
        String key_2 = "global";
        String key_3 = "enable";
        String key_4 = "urls";

        Set<String> keySet = maps.keySet();
        /**
         * 格式校验未通过、需要上报的Config
         */
        Set<MiniAppGrayEntryConfig> reportConfigSet = new HashSet<>(1);
        // Checks run in order: a missing global, enable or urls key, an empty list, then each URL;
        // one failure per key is enough to report the item.
        for (String key : keySet) {
            Map map = maps.get(key);
            if(map != null && map.size() > 0) {
                MiniAppGrayEntryConfig cfg = new MiniAppGrayEntryConfig();
                // A missing "global" or "enable" reads as false here, and the field checks below
                // report it.
                cfg.global = Boolean.TRUE.equals(map.get("global"));
                cfg.enable = Boolean.TRUE.equals(map.get("enable"));
                cfg.entry = (String) map.get("entry");
                cfg.urls = (List<String>) map.get("urls");
                cfg.miniAppId = key.substring("gray_min_app_config_".length());
                String[] miniAppAndVersion = cfg.miniAppId.split("_");
                cfg.miniAppId = miniAppAndVersion[0];
                // baseUrl and empty parameters make the reported configs distinct by first URL, so
                // items sharing a first URL collapse into one report entry.
                cfg.baseUrl = cfg.urls != null && !cfg.urls.isEmpty() ? cfg.urls.get(0) : cfg.miniAppId;
                cfg.paramKeysValues = new HashMap<>();
                if(!map.containsKey(key_2)) {
                    reportConfigSet.add(cfg);
                } else if(!map.containsKey(key_3)) {
                    reportConfigSet.add(cfg);
                } else if(!map.containsKey(key_4)) {
                    reportConfigSet.add(cfg);
                } else {
                    List<String> urls = (List<String>) map.get("urls");
                    if(urls == null || urls.isEmpty()) {
                        reportConfigSet.add(cfg);
                        continue;
                    }
                    //逐个校验url格式
                    for (String url : urls) {
                        //不支持H5入口灰度
                        if(url.startsWith(MCEnviroment.getAppH5Url())) {
                            reportConfigSet.add(cfg);
                            // continue moves to the next URL of the same item, whereas the earlier
                            // continue after an empty list moves to the next item.
                            continue;
                        }
                        //不支持小程序普通页面灰度
                        if(url.startsWith(CommonUtils.getDefaultMiniAppPageUrl())) {
                            reportConfigSet.add(cfg);
                            continue;
                        }
                        Uri uri = Uri.parse(url);
                        if(TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getAuthority())) {
                            //存在不是标准Uri的url
                            reportConfigSet.add(cfg);
                            continue;
                        }
                        //原生MRNurl
                        if(url.startsWith(MCEnviroment.getNativePrefix()) && url.contains("/mrn")) {
                            Set<String> paramKeySet = uri.getQueryParameterNames();
                            // A native MRN URL must name the biz, the entry and the component in
                            // its query; missing any one reports the item.
                            boolean good = paramKeySet.contains("mrn_biz") && paramKeySet.contains("mrn_entry") && paramKeySet.contains("mrn_component");
                            if(!good) {
                                reportConfigSet.add(cfg);
                            }
                        }
                    }
                }
            }
        }

        if(!reportConfigSet.isEmpty()) {
            MCLog.report("入口灰度", "灰度下发的配置存在问题", reportConfigSet.toString());
        }

    }

    /**
     * MCDebug模式下检查Horn下发的url在页面路由中的注册情况
     */
    private void checkGrayRegisterUrlToPageRouter(Set<String> urlSet) {
        if(!MCDebug.isDebug()) {
            return;
        }
        // Passes the base URLs just registered so those without a page route can be reported.
        com.sankuai.meituan.router.HookRouteManager.reportUnregisteredEntries(urlSet);
    }
}
