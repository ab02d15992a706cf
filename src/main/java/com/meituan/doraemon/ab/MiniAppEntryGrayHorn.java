/*
 * Keeps an in-memory table that maps page URLs to mini-app gray-release configs, filled from Horn
 * config pushes, so callers can ask whether a URL should open a mini app instead. register()
 * subscribes to one global list keyed by the app category id, and each key in that list is then
 * subscribed on its own. Each per-key push is parsed into configs stored under the URL's part
 * before '?', with its query pairs kept for matching. globalConfigs, entryConfigMap and keysMap
 * are shared state, changed only inside synchronized methods, and every change to a key's URL set
 * posts a route-handler refresh to the UI thread.
 */
package com.meituan.doraemon.ab;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.ab.entry.GrayMiniAppConfig;
import com.meituan.doraemon.ab.entry.GrayRouterFilter;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton; every table below is read and written while holding this instance's lock.
 */
public class MiniAppEntryGrayHorn {

    /**
     * Keys from the latest accepted global list; a per-key push is stored only while its key is
     * listed here.
     */
    private List<String> globalConfigs = new ArrayList<>();
    /**
     * Base URL (text before the first '?') to every config stored for it, possibly from several
     * keys that differ in mini-app id or query pairs.
     */
    private Map<String, Set<MiniAppGrayEntryConfig>> entryConfigMap = new HashMap<>();
    /**
     * Per-key record of the base URLs it has stored, used to undo that key's entries without
     * scanning the whole table.
     */
    private Map<String, Set<String>> keysMap = new HashMap<>();
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile MiniAppEntryGrayHorn instance;

    static {
        b.a("9e97ea34dc9634fd45abceca5f8d15ee");
    }

    private MiniAppEntryGrayHorn() {
    }

    public static MiniAppEntryGrayHorn getInstance() {
        if (instance == null) {
            synchronized (MiniAppEntryGrayHorn.class) {
                if (instance == null) {
                    instance = new MiniAppEntryGrayHorn();
                }
            }
        }
        return instance;
    }

    /**
     * Registered against keys that are dropped, so pushes for them run no parsing.
     */
    private HornCallback emptyCallback = new HornCallback() {
        @Override
        public void onChanged(boolean b, String s) {

        }
    };

    /**
     * Subscribes to the global list, expected as JSON shaped like {"list":[key, ...]}. A push that
     * is off, empty, unparseable or has an empty list clears every key's data through
     * unregisterMiniAppEntryGrayKeys.
     */
    private void internalRegister() {
        HornCallback mHornCallback = new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {

                // b false is handled like an empty push: all stored keys are dropped.
                if (b) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            Gson gson = new Gson();
                            GlobalsEntryGrayListConfigs globalsEntryGrayListConfigs = gson.fromJson(s, GlobalsEntryGrayListConfigs.class);
                            if (globalsEntryGrayListConfigs != null && globalsEntryGrayListConfigs.list != null && !globalsEntryGrayListConfigs.list.isEmpty()) {
                                List<String> newGlobalKeys = globalsEntryGrayListConfigs.list;
                                for (String value : newGlobalKeys) {
                                    if (!TextUtils.isEmpty(value)) {
                                        // Subscribes each listed key first; the list is saved only
                                        // after the loop, which also retires keys missing from it.
                                        registerMiniAppEntryGrayKey(value);
                                    }
                                }
                                //保存全部灰度名单Key
                                putGlobalEntryUrl(newGlobalKeys);
                            } else {
                                unregisterMiniAppEntryGrayKeys();
                            }
                        } catch (Exception e) {
                            unregisterMiniAppEntryGrayKeys();
                            MCLog.codeLog("MiniAppEntryGrayHorn", e);
                        }
                    } else {
                        unregisterMiniAppEntryGrayKeys();
                    }
                } else {
                    unregisterMiniAppEntryGrayKeys();
                }
            }
        };
        // With app category id 5 the subscribed key is "doraemon_graylist_5".
        MCHorn.register(getGloablEntryGrayConfigKey(), mHornCallback);
    }

    /**
     * Entry point; until it runs, every lookup returns false or null because the tables are empty.
     */
    @UiThread
    public void register() {
        internalRegister();
    }

    /**
     * Subscribes one list key. Its push is a JSON object whose values each hold appId, global,
     * enable, entry and urls; only values whose appId equals the app category id are applied.
     */
    private void registerMiniAppEntryGrayKey(@NonNull final String key) {

        HornCallback mHornCallback = new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                if (b) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            Gson gson = new Gson();
                            // Gson parses an untyped object into maps and its numbers into Double,
                            // hence the Double branch for appId below.
                            Map<String, Object> map = (Map<String, Object>) gson.fromJson(s, HashMap.class);
                            if (map != null && map.size() > 0) {
                                for (String id : map.keySet()) {
                                    Map<String, Object> item = (Map<String, Object>) map.get(id);
                                    MiniAppGrayEntryConfig grayMiniAppEntryConfig = new MiniAppGrayEntryConfig();
                                    int appId = 0;
                                    if (item.get("appId") instanceof Double) {
                                        Double appIdDouble = (Double) item.get("appId");
                                        appId = appIdDouble.intValue();
                                    } else if (item.get("appId") instanceof Integer) {
                                        appId = (Integer) item.get("appId");
                                    }
                                    // A missing or non-boolean global or enable fails on unboxing
                                    // here; the catch below logs it and the remaining values of
                                    // this push are skipped, with no data removed.
                                    grayMiniAppEntryConfig.global = (Boolean) item.get("global");
                                    grayMiniAppEntryConfig.enable = (Boolean) item.get("enable");
                                    // 在此判断AppId是否一致， 以及是否Enable
                                    grayMiniAppEntryConfig.entry = (String) item.get("entry");
                                    grayMiniAppEntryConfig.urls = (List<String>) item.get("urls");

                                    // Values for other app ids are ignored, so they neither add
                                    // nor remove anything.
                                    if (appId == MCEnviroment.getAppCatId()) {
                                        if (grayMiniAppEntryConfig.enable) {
                                            putEntryGrayUrl(key, grayMiniAppEntryConfig.urls, grayMiniAppEntryConfig);
                                        } else {
                                            // A disabled value removes only the listed URLs, not
                                            // the whole key.
                                            removeEntryGrayUrls(key, grayMiniAppEntryConfig.urls);
                                        }
                                    }
                                }
                            } else {
                                // An empty object, empty text or an off push clears everything
                                // this key stored.
                                removeAllEntryGrayUrls(key);
                            }
                        } catch (Exception e) {
                            MCLog.codeLog("MiniAppEntryGrayHorn", e);
                        }
                    } else {
                        removeAllEntryGrayUrls(key);
                    }
                } else {
                    removeAllEntryGrayUrls(key);
                }
            }
        };
        MCHorn.register(key, mHornCallback);
    }

    /**
     * 判断传入的url是否是灰度URL
     * 根据 Host 和 Path 来判断，忽略 Query
     * url：http://m.shop.example/food?shopID=123456（query）
     *      http://m.shop.example/food
     * @param url url地址
     */
    public synchronized boolean checkExistGrayEntryByUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }else{
            // The lookup is exact, and stored keys are cut at the first '?', so a URL still
            // carrying its query string never matches.
            return entryConfigMap.containsKey(url);
        }
    }

    /**
     * Returns the mini-app target for a base URL and the caller's query pairs, or null. A config
     * matches when all its stored query pairs appear with equal values in paramKeysValues; a
     * config with no pairs matches any call.
     */
    public synchronized GrayMiniAppConfig getEntryGrayUrl(String url, Map<String, String> paramKeysValues) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Set<MiniAppGrayEntryConfig> entryConfigs = entryConfigMap.get(url);
        MiniAppGrayEntryConfig entryConfig = null;
        if (entryConfigs != null && entryConfigs.size() > 0) {
            // When several configs match, the one returned follows the set's iteration order.
            for (MiniAppGrayEntryConfig grayEntryConfig : entryConfigs) {
                if (urlParamKeysValuesContains(grayEntryConfig.paramKeysValues, paramKeysValues)) {
                    entryConfig = grayEntryConfig;
                    break;
                }
            }
        }

        if (entryConfig != null && entryConfig.enable && !TextUtils.isEmpty(entryConfig.miniAppId)) {
            GrayMiniAppConfig miniAppConfig = new GrayMiniAppConfig();
            miniAppConfig.miniAppId = entryConfig.miniAppId;
            // A global config returns only the mini-app id and leaves entry unset.
            if (!entryConfig.global && !TextUtils.isEmpty(entryConfig.entry)) {
                miniAppConfig.entry = entryConfig.entry;
            }
            return miniAppConfig;
        }

        return null;
    }

    private void unregisterMiniAppEntryGrayKeys() {
        removeAllEntryGrayUrls();
    }

    /**
     * 存储全部灰度key
     *
     * @param newGlobalKeys 全部灰度key
     */
    private synchronized void putGlobalEntryUrl(List<String> newGlobalKeys) {

        if (newGlobalKeys != null && newGlobalKeys.size() > 0) {
            for (String key : newGlobalKeys) {
                if (!TextUtils.isEmpty(key)) {
                    globalConfigs.remove(key);
                }
            }
            for (String key : globalConfigs) {
                Horn.register(key, emptyCallback);
                removeAllEntryGrayUrls(key);
            }
        }
        globalConfigs.clear();
        globalConfigs.addAll(newGlobalKeys);
    }

    /**
     * 根据key存储灰度url
     *
     * @param key             全部灰度key的子项
     * @param urls            小程序原始url
     * @param entryGrayConfig MiniAppGrayEntryConfig
     */
    private synchronized void putEntryGrayUrl(@NonNull String key, List<String> urls, @NonNull MiniAppGrayEntryConfig entryGrayConfig) {
        //如果urls为空则移除全部映射关系
        if (urls == null || urls.isEmpty() || !globalConfigs.contains(key)) {
            removeAllEntryGrayUrls(key);
        } else {
            Set<String> updateKeys = new HashSet<>();
            for (String url : urls) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                String[] urlParts = url.split("\\?");
                if(urlParts.length == 0){
                    // url错误，如 "?"
                    continue;
                }
                //根据Host+Path唯一识别传入URL
                String mBaseUrl = urlParts[0];

                Set<MiniAppGrayEntryConfig> grayEntryUrlSet = entryConfigMap.get(mBaseUrl);

                if (grayEntryUrlSet == null) {
                    grayEntryUrlSet = new HashSet<>();
                }
                // Each URL gets its own copy, since baseUrl and paramKeysValues differ per URL; a
                // fresh map is set so the copies share no query map.
                MiniAppGrayEntryConfig grayEntryConfig = entryGrayConfig.clone();
                // key去掉前缀即为小程序ID
                grayEntryConfig.miniAppId = key.substring("doraemon_gray_config_".length());
                grayEntryConfig.baseUrl = mBaseUrl;
                grayEntryConfig.paramKeysValues = new HashMap<>();
                //考虑防御性原则，对于任何的数据来源都需要做解析异常保护。
                if(urlParts.length > 1){
                    Uri uri = Uri.parse(url);

                    if(uri!= null){
                        Set<String> paramKeys = uri.getQueryParameterNames();
                        if (paramKeys != null && !paramKeys.isEmpty()) {
                            for (String paramKey : paramKeys) {
                                grayEntryConfig.paramKeysValues.put(paramKey, uri.getQueryParameter(paramKey));
                            }
                        }
                    }
                }
                // equals and hashCode use baseUrl and parameters only. An equal config already
                // present is replaced, so the latest push takes effect.
                grayEntryUrlSet.remove(grayEntryConfig);
                // Removing first matters because HashSet.add keeps the old element when an equal
                // one exists.
                grayEntryUrlSet.add(grayEntryConfig);
                entryConfigMap.put(mBaseUrl, grayEntryUrlSet);

                updateKeys.add(mBaseUrl);

            }
            // New base URLs are merged with those already recorded, so a push that lists fewer
            // URLs does not drop the earlier ones from keysMap.
            Set<String> globalSet = keysMap.get(key);
            if (globalSet != null) {
                globalSet.addAll(updateKeys);
            } else {
                globalSet = updateKeys;
            }
            keysMap.put(key, globalSet);

            //更新框架内路由
            updateRouteHandler(new HashSet<>(globalSet));
        }
    }

    /**
     * Hands the base URLs to GrayRouterFilter on the UI thread; this runs outside the lock and
     * only reads the copied set.
     */
    private void updateRouteHandler(final Set<String> urls) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                GrayRouterFilter.registerRouteHandler(urls);
                MCLog.logan("GrayRouterFilter", "registerRouteHandler");
            }
        });
    }

    /**
     * 根据key移除灰度url
     */
    private synchronized void removeAllEntryGrayUrls(@NonNull String key) {

        // Removes this key's configs under every base URL it recorded; a base URL with no config
        // left is removed.
        Set<String> urls = keysMap.remove(key);
        if (urls != null && urls.size() > 0) {
            // Configs are matched by mini-app id, so entries that other keys stored under the same
            // base URL stay.
            String miniAppId = key.substring("doraemon_gray_config_".length());
            for (String url : urls) {
                Set<MiniAppGrayEntryConfig> configSet = url != null ? entryConfigMap.get(url) : null;
                if (configSet != null) {
                    Iterator<MiniAppGrayEntryConfig> iterator = configSet.iterator();
                    while (iterator.hasNext()) {
                        if (TextUtils.equals(miniAppId, iterator.next().miniAppId)) {
                            iterator.remove();
                        }
                    }
                    if (configSet.isEmpty()) {
                        entryConfigMap.remove(url);
                    }
                }
            }
        }
    }

    /**
     * 全部灰度配置Key对应的Uri
     * 1.全部key对应的urls有改变时，调此法，更新URI与Key的对应关系
     * 2.key对应的urls为空或为null时，移除关系映射
     *
     * @param key  全部灰度key的子项
     * @param urls 小程序原始url
     */
    private synchronized void removeEntryGrayUrls(@NonNull String key, List<String> urls) {
        //如果urls为空则移除全部映射关系
        if (urls == null || urls.isEmpty()) {
            removeAllEntryGrayUrls(key);
        } else {
            Set<String> globalSet = keysMap.get(key);
            if (globalSet != null && globalSet.size() > 0) {
                // Removals go to a copy, which then replaces the key's set.
                Set<String> globalSetNew = new HashSet<>(globalSet);
                for (String url : urls) {
                    if (url != null) {
                        String[] urlParts = url.split("\\?");
                        if(urlParts.length == 0){
                            // url错误
                            continue;
                        }
                        String baseUrl = urlParts[0];//Host + Path
                        Set<MiniAppGrayEntryConfig> grayEntryUrlSet = entryConfigMap.get(baseUrl);
                        Uri uri = Uri.parse(url);
                        if (uri != null && grayEntryUrlSet != null) {
                            Set<String> paramKeys = uri.getQueryParameterNames();
                            Map<String, String> paramKeyValues = null;
                            if (paramKeys != null && !paramKeys.isEmpty()) {
                                paramKeyValues = new HashMap<>();
                                for (String paramKey : paramKeys) {
                                    paramKeyValues.put(paramKey, uri.getQueryParameter(paramKey));
                                }
                            }
                            // The first config whose stored query pairs all appear in the given
                            // URL's pairs is removed; the mini-app id is not compared. Example:
                            // removing "…/food?shopID=1&x=2" also matches a stored config that has
                            // only shopID=1.
                            for (MiniAppGrayEntryConfig grayEntryConfig : grayEntryUrlSet) {
                                //如果是所查找的URL(Query Key Values都相同),则移除
                                if (urlParamKeysValuesContains(grayEntryConfig.paramKeysValues, paramKeyValues)) {
                                    // break follows the removal at once, so the for-each iterator
                                    // is not advanced over the changed set.
                                    grayEntryUrlSet.remove(grayEntryConfig);
                                    break;
                                }
                            }
                        }
                        // A base URL that is missing from the table is also dropped from this
                        // key's record.
                        if (grayEntryUrlSet == null || grayEntryUrlSet.isEmpty()) {
                            //移除对应Key
                            globalSetNew.remove(baseUrl);
                            entryConfigMap.remove(baseUrl);
                        }
                    }
                }
                // An empty record is removed instead of kept, matching what
                // removeAllEntryGrayUrls(key) leaves.
                if (globalSetNew.isEmpty()) {
                    keysMap.remove(key);
                } else {
                    keysMap.put(key, globalSetNew);
                }
            }
        }
    }

    /**
     * 全部灰度配置Key移除及及对应Uri移除
     * 1.全部Key已移除
     * 2.全部Key置空或为null
     */
    private synchronized void removeAllEntryGrayUrls() {

        if (globalConfigs.size() > 0) {
            for (String url : globalConfigs) {
                Horn.register(url, emptyCallback);
                removeAllEntryGrayUrls(url);
            }
            globalConfigs.clear();
        }
    }

    private String getGloablEntryGrayConfigKey() {
        return "doraemon_graylist_" + MCEnviroment.getAppCatId();
    }

    /**
     * 是否包含
     *
     * @param source      被判断的
     * @param destination 源
     * @return destination包含source的全部键值;则true;否则false
     */
    public boolean urlParamKeysValuesContains(Map<String, String> source, Map<String, String> destination) {
        boolean isContain = true;
        if (source != null && !source.isEmpty()) {
            if (destination == null) {
                isContain = false;
            } else {
                if (source == destination) {
                    isContain = true;
                } else if (source.size() > destination.size()) {
                    isContain = false;
                } else {
                    for (String srcKey : source.keySet()) {
                        if (!TextUtils.equals(source.get(srcKey), destination.get(srcKey))) {
                            isContain = false;
                            break;
                        }
                    }
                }
            }
        }
        return isContain;
    }

    @Keep
    private class GlobalsEntryGrayListConfigs {
        @Keep
        public List<String> list;
    }

    /**
     * 灰度名单小程序配置
     */
    private class MiniAppGrayEntryConfig implements Cloneable {
        //所在小程序ID
        public String miniAppId;

        //是否全部灰度
        public boolean global;

        //是否灰度
        public boolean enable;

        //灰度的页面
        public String entry;

        //灰度页面URL
        public List<String> urls;

        //URL前两级分片（domain+path）作为唯一标识
        public String baseUrl;

        //判断唯一性
        @NonNull
        public Map<String, String> paramKeysValues;

        /**
         * Copies the fields shallowly and gives the copy its own urls list; callers only clone
         * configs whose urls is non-null. The catch is unreachable because the class implements
         * Cloneable.
         */
        @Override
        public MiniAppGrayEntryConfig clone() {
            try {
                MiniAppGrayEntryConfig valueSingle = (MiniAppGrayEntryConfig) super.clone();
                valueSingle.urls = new ArrayList<>(this.urls);
                return valueSingle;
            } catch (CloneNotSupportedException e) {
            }
            return null;
        }

        @Override
        public int hashCode() {
            // Mixes the base URL's hash with an XOR of each query key and value hash, folding the
            // pairs in the map's iteration order.
            int hashCode = 17;
            hashCode = 31 * hashCode + baseUrl.hashCode();
            if(paramKeysValues.size() > 0){
                for(String key: paramKeysValues.keySet()){
                    String value = paramKeysValues.get(key);
                    int keyHashCode = key == null ? 0 : key.hashCode();
                    int valueHashCode = value == null ? 0 : value.hashCode();
                    hashCode = 31 * hashCode + (keyHashCode ^ valueHashCode);
                }
            }
            return hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof MiniAppGrayEntryConfig)){
                return false;
            }
            MiniAppGrayEntryConfig configs = (MiniAppGrayEntryConfig)obj;
            //判断URL
            boolean isSameBaseUrl = TextUtils.equals(this.baseUrl, configs.baseUrl);
            if(!isSameBaseUrl){
                return false;
            }
            // The same map object, or two empty maps, count as equal once the base URLs match;
            // otherwise every key must map to equal values in both.
            if(this.paramKeysValues == configs.paramKeysValues){
                return true;
            }
            if(this.paramKeysValues.size() != configs.paramKeysValues.size()){
                return false;
            }
            if(this.paramKeysValues.isEmpty()){
                return true;
            }
            //目前还不会遇到传入参数个数相等，但是包含有空值的Key -- null是一个特殊对象所以不在做单独判断
            for(String key : this.paramKeysValues.keySet()){
                if(!TextUtils.equals(this.paramKeysValues.get(key), configs.paramKeysValues.get(key))){
                    return false;
                }
            }
            return true;
        }
    }
}
