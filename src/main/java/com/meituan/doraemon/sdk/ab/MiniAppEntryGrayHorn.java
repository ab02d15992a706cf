/*
 * Keeps a process-wide table of gray-release routing rules that map page URLs to mini-app IDs,
 * filled from remote configuration callbacks. internalRegister subscribes to one global key whose
 * JSON list names per-app keys, and each named key gets its own callback. That callback keeps only
 * entries for the host app category and adds or drops rules through putEntryGrayUrl or
 * removeEntryGrayUrls. State is shared in globalConfigs (current key list), entryConfigMap (base
 * URL to rules) and keysMap (key to the base URLs it added), and every method that changes them is
 * synchronized on the instance. Callers query through checkExistGrayEntryByUrl and
 * getEntryGrayUrl, and no rule exists until register has run and callbacks have arrived.
 */
package com.meituan.doraemon.sdk.ab;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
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
import com.meituan.doraemon.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiniAppEntryGrayHorn implements IMiniAppEntryGray {
    static {
        b.a("214838d1c0a2af3adf0bc1063b6e255e");
    }

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile MiniAppEntryGrayHorn instance;

    public static MiniAppEntryGrayHorn getInstance() {
        if (null == instance) {
            synchronized (MiniAppEntryGrayHorn.class) {
                if (null == instance) {
                    instance = new MiniAppEntryGrayHorn();
                }
            }
        }
        return instance;
    }

    /**
     * One routing rule. Equality and hash use only baseUrl and the query parameters, so each
     * HashSet in entryConfigMap holds one rule per distinct parameter combination. Both baseUrl
     * and paramKeysValues are dereferenced unguarded in hashCode and equals, so they must be set
     * before a rule enters a set, as putEntryGrayUrl does.
     */
    private class MiniAppGrayEntryConfig implements Cloneable {
        /**
         * URL
         */
        public String baseUrl;
        /**
         * 是否启动灰度
         */
        public boolean enable;
        /**
         * 是否是全局灰度配置（非全局灰度需要配置入口）
         */
        public boolean global;
        /**
         * 灰度的入口
         */
        public String entry;
        /**
         * 小程序ID
         */
        public String miniAppId;
        /**
         * 白名单
         */
        public List<String> urls;
        /**
         * URL 参数
         */
        @NonNull
        public Map<String, String> paramKeysValues;

        @Override
        public MiniAppGrayEntryConfig clone() {
            try {
                MiniAppGrayEntryConfig copy = (MiniAppGrayEntryConfig) super.clone();
                // The urls list gets its own copy; every other field, including paramKeysValues,
                // is shared until the caller reassigns it.
                copy.urls = new ArrayList<>(this.urls);
                return copy;
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        @Override
        public int hashCode() {
            // Example: baseUrl "a" (hash 97) gives 17*31+97 = 624; adding param x=1 folds in 120
            // XOR 49 = 73, giving 31*624+73 = 19417.
            int code = 31;
            code = 17 * code + baseUrl.hashCode();
            if (paramKeysValues.size() > 0) {
                for (String key : paramKeysValues.keySet()) {
                    String value = paramKeysValues.get(key);
                    code = 31 * code + ((key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode()));
                }
            }
            return code;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MiniAppGrayEntryConfig)) {
                return false;
            }

            MiniAppGrayEntryConfig compare = (MiniAppGrayEntryConfig) o;
            if (!TextUtils.equals(this.baseUrl, compare.baseUrl)) {
                return false;
            }
            // The same map instance, or two empty maps of equal size, counts as equal without
            // comparing entries.
            if (this.paramKeysValues == compare.paramKeysValues) {
                return true;
            } else if (this.paramKeysValues.size() == compare.paramKeysValues.size()) {
                if (this.paramKeysValues.isEmpty()) {
                    return true;
                }
                // With sizes already equal, matching every key of this map against the other map
                // is enough to decide equality.
                for (String key : paramKeysValues.keySet()) {
                    if (!TextUtils.equals(paramKeysValues.get(key), compare.paramKeysValues.get(key))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Printed through entryConfigMap.toString() when printToLogan dumps state.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("GrayEntryConfig").append("[ ");
            builder.append("baseUrl:").append(this.baseUrl).append(" , ");
            builder.append("enable:").append(this.enable).append(" , ");
            builder.append("global:").append(this.global).append(" , ");
            builder.append("entry:").append(this.entry).append(" , ");
            builder.append("miniAppId:").append(this.miniAppId).append(" , ");
            builder.append("miniAppId:").append(this.miniAppId).append("\n");
            if (null != urls && urls.size() > 0) {
                for (int index = 0; index < urls.size(); index++) {
                    builder.append("url" + index).append(": " + urls.get(index)).append("\n");
                }
            }
            if (null != paramKeysValues) {
                builder.append(paramKeysValues.toString());
            }
            builder.append(" ]");

            return builder.toString();
        }
    }

    @Keep
    private class GlobalsEntryGrayListConfigs {
        @Keep
        public List<String> list;
    }

    /**
     * Ignores every update; handed to Horn.register for keys dropped from the global list.
     */
    private HornCallback emptyCallback = new HornCallback() {
        @Override
        public void onChanged(boolean b, String s) {
        }
    };

    /**
     * Per-app keys named by the latest global response; putEntryGrayUrl rejects any key not listed
     * here.
     */
    private List<String> globalConfigs;
    /**
     * Base URL (text before "?") to the rules of all keys that share it.
     */
    private Map<String, Set<MiniAppGrayEntryConfig>> entryConfigMap;
    /**
     * Per-app key to the base URLs it added, so one key's rules can be removed without touching
     * others.
     */
    private Map<String, Set<String>> keysMap;
    private GrayRouterFilter grayRouterFilter;

    private MiniAppEntryGrayHorn() {
        globalConfigs = new ArrayList<>();
        entryConfigMap = new HashMap<>();
        keysMap = new HashMap<>();
        grayRouterFilter = new GrayRouterFilter(this);
    }

    /**
     * Only public way to start the subscriptions; without it the tables stay empty.
     */
    @UiThread
    public void register() {
        internalRegister();
    }

    private void internalRegister() {
        HornCallback callback = new HornCallback() {
            @Override
            public void onChanged(boolean b, String response) {
                MCLog.logan("MiniAppEntryGrayHorn","Globals HornCallback result:" + response);
                // A failed fetch, an empty body, an empty list or a parse error all clear every
                // rule and list key.
                if (b) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            GlobalsEntryGrayListConfigs data =
                                    new Gson().fromJson(response, GlobalsEntryGrayListConfigs.class);
                            if (null != data && null != data.list && !data.list.isEmpty()) {
                                // Each non-empty key is subscribed before putGlobalEntryUrl
                                // records the new list, which also cleans up keys no longer
                                // listed.
                                for (String key : data.list) {
                                    if (!TextUtils.isEmpty(key)) {
                                        registerMiniAppEntryGrayKey(key);
                                    }
                                }
                                putGlobalEntryUrl(data.list);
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

        MCLog.logan("MiniAppEntryGrayHorn","Globals register init");
        MCHorn.register(getGloablEntryGrayConfigKey(), callback);
    }

    /**
     * 注册对应key的HornCallback
     *
     * @param key
     */
    private void registerMiniAppEntryGrayKey(@NonNull final String key) {
        MCLog.logan("MiniAppEntryGrayHorn","Sub HornCallback 注册：" +  key);
        HornCallback callback = new HornCallback() {
            @Override
            public void onChanged(boolean b, String response) {
                MCLog.logan("MiniAppEntryGrayHorn","Sub HornCallback 回调来了：" + response);
                if (b) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // Parsed as a raw map: each value is expected to be a JSON object,
                            // which Gson turns into a map with numbers as Double.
                            HashMap hashMap = new Gson().fromJson(response, HashMap.class);
                            if (null != hashMap && hashMap.size() > 0) {
                                Set keySet = hashMap.keySet();
                                Iterator iterator = keySet.iterator();
                                Object itemKey;
                                Object itemValue;
                                Object appIdValue;
                                int appId;
                                MiniAppGrayEntryConfig entryConfig;
                                while (iterator.hasNext()) {
                                    itemKey = iterator.next();
                                    appId = 0;
                                    itemValue = hashMap.get(itemKey);
                                    entryConfig = new MiniAppGrayEntryConfig();
                                    // Gson may deliver the number as Double
                                    appIdValue = ((Map) itemValue).get("appId");
                                    if (appIdValue instanceof Double) {
                                        appId = ((Double) appIdValue).intValue();
                                    } else if (appIdValue instanceof Integer) {
                                        appId = (Integer) appIdValue;
                                    }
                                    // A missing boolean fails on unboxing and a wrong type fails
                                    // the cast; the catch below then skips the remaining entries,
                                    // while entries already applied stay.
                                    entryConfig.global = (boolean)((Map) itemValue).get("global");
                                    entryConfig.enable = (boolean)((Map) itemValue).get("enable");
                                    entryConfig.entry = (String)((Map) itemValue).get("entry");
                                    entryConfig.urls = (List<String>)((Map) itemValue).get("urls");
                                    // Only entries for the host app category apply; e.g. Gson's
                                    // 12.0 becomes 12 and matches category 12, and a missing appId
                                    // stays 0.
                                    if (appId == MCEnviroment.getAppCatId()) {
                                        if (entryConfig.enable) {
                                            putEntryGrayUrl(key, entryConfig.urls, entryConfig);
                                        } else {
                                            // A disabled entry removes the matching rules for its
                                            // URLs instead of adding them.
                                            removeEntryGrayUrls(key, entryConfig.urls);
                                        }
                                    }
                                }
                            } else {
                                removeAllEntryGrayUrls(key);
                            }
                        } catch (Exception e) {
                            MCLog.codeLog("MiniAppEntryGrayHorn",e);
                        }
                    } else {
                        removeAllEntryGrayUrls(key);
                    }
                } else {
                    removeAllEntryGrayUrls(key);
                }
            }
        };
        MCHorn.register(key, callback);
    }

    @Override
    public synchronized boolean checkExistGrayEntryByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return entryConfigMap.containsKey(url);
    }

    @Override
    public synchronized GrayMiniAppConfig getEntryGrayUrl(String url, Map<String, String> paramKeysValues, boolean checkBundle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Set<MiniAppGrayEntryConfig> configSet = entryConfigMap.get(url);
        MiniAppGrayEntryConfig targetConfig = null;
        if (null != configSet && configSet.size() > 0) {
            // The set is a HashSet, so when several rules match, which one is returned does not
            // follow insertion order.
            for (MiniAppGrayEntryConfig config : configSet) {
                if (urlParamKeysValuesContains(config.paramKeysValues, paramKeysValues)) {
                    targetConfig = config;
                    break;
                }
            }
        }
        if (null != targetConfig && targetConfig.enable && !TextUtils.isEmpty(targetConfig.miniAppId)) {
            if (!checkBundle || checkBundleValideByName(targetConfig.miniAppId)) {
                GrayMiniAppConfig grayMiniAppConfig = new GrayMiniAppConfig();
                grayMiniAppConfig.miniAppId = targetConfig.miniAppId;
                if (!targetConfig.global && !TextUtils.isEmpty(targetConfig.entry)) {
                    grayMiniAppConfig.entry = targetConfig.entry;
                }
                return grayMiniAppConfig;
            }
        }

        return null;
    }

    /**
     * The module name is converted to a bundle name, and a bundle found by either the storage
     * manager or the config manager counts as usable.
     */
    private boolean checkBundleValideByName(String appModuleName) {
        String bundleName = CommonUtils.convertToBundleName(appModuleName);
        boolean result = false;
        if (null != MRNStorageManager.sharedInstance().getBundle(bundleName)) {
            result = true;
        } else if (MRNBundleConfigManager.getBundle(bundleName) != null) {
            result = true;
        }
        MCLog.logan("MiniAppEntryGrayHorn","checkBundleValideByName: " + result);

        if (!result) {
            MCLog.codeLog("MiniAppEntryGrayHorn","bundle不可用：" + appModuleName);
        }

        return result;
    }

    private void unregisterMiniAppEntryGrayKeys() {
        removeAllEntryGrayUrls();
        MCLog.logan("MiniAppEntryGrayHorn","Clear all Globals");
    }

    /**
     * 覆盖|设置globalConfigs，同时注册|反注册相应key的HornCallback，注册|反注册完成后，调用删除相应注册的缓存
     *
     * @param config
     */
    private synchronized void putGlobalEntryUrl(List<String> config) {
        if (null != config && config.size() > 0) {
            /* 删除多余的key／urls */
            for (String key : config) {
                if (!TextUtils.isEmpty(key)) {
                    globalConfigs.remove(key);
                }
            }
            if (globalConfigs.size() > 0) {
                /* 清除无效值 */
                for (String key : globalConfigs) {
                    Horn.register(key, emptyCallback);
                    removeAllEntryGrayUrls(key);
                }
            }
        }
        globalConfigs.clear();
        globalConfigs.addAll(config);
    }

    /**
     * 注册EntryGray urls
     *
     * @param key
     * @param configUrls
     * @param entryConfig
     */
    private synchronized void putEntryGrayUrl(@NonNull String key, List<String> configUrls, @NonNull MiniAppGrayEntryConfig entryConfig) {
        // Rules are kept only for keys in the current global list, and an empty URL list removes
        // all of the key's rules.
        if (null == configUrls || configUrls.isEmpty() || !globalConfigs.contains(key)) {
            removeAllEntryGrayUrls(key);
            return;
        }
        Set<String> keySet = new HashSet<>();
        for (String url : configUrls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            String[] urlComponents = url.split("\\?");
            if (urlComponents.length == 0) {
                continue;
            }
            String baseUrl = urlComponents[0];

            Set<MiniAppGrayEntryConfig> configSet = entryConfigMap.get(baseUrl);
            if (null == configSet) {
                configSet = new HashSet<>();
            }
            MiniAppGrayEntryConfig clone = entryConfig.clone();
            // The mini-app ID is the key minus its "doraemon_gray_config_" prefix, e.g.
            // "doraemon_gray_config_foo" gives "foo", so keys must start with that prefix.
            clone.miniAppId = key.substring("doraemon_gray_config_".length());
            clone.baseUrl = baseUrl;
            // A fresh map per rule, so clones never share parameter maps with one another.
            clone.paramKeysValues = new HashMap<>();
            if (urlComponents.length > 1) {
                Uri uri = Uri.parse(url);
                if (null != uri) {
                    Set<String> paramKeys = uri.getQueryParameterNames();
                    if (null != paramKeys && !paramKeys.isEmpty()) {
                        for (String paramKey : paramKeys) {
                            clone.paramKeysValues.put(paramKey, uri.getQueryParameter(paramKey));
                        }
                    }
                }
            }

            // Equality uses only baseUrl and params. An equal config already in the set is
            // replaced, so the latest enable, entry and miniAppId take effect.
            configSet.remove(clone);
            configSet.add(clone);
            entryConfigMap.put(baseUrl, configSet);
            keySet.add(baseUrl);
        }

        // New base URLs are merged with those the key added earlier, so a later response only
        // extends the key's set here.
        Set<String> targetKeySet = keysMap.get(key);
        if (null != targetKeySet) {
            targetKeySet.addAll(keySet);
        } else {
            targetKeySet = keySet;
        }
        keysMap.put(key, targetKeySet);

        // A copy goes to the UI-thread task so later changes to keysMap cannot alter what it
        // registers.
        updateRouteHandler(new HashSet<>(targetKeySet));
    }

    /**
     * Synchronized so the dumped tables are read under the same lock that guards their changes.
     */
    private synchronized void printToLogan(Set<String> urls) {
        MCLog.logan("GrayRouterFilter", "registerRouteHandler,  urls.size: " + (null != urls ? urls.size() : ""));
        MCLog.logan("GrayRouterFilter", "registerRouteHandler,  globalConfigs: " + globalConfigs.toString());
        MCLog.logan("GrayRouterFilter", "registerRouteHandler,  keysMap: " + keysMap.toString());
        MCLog.logan("GrayRouterFilter", "registerRouteHandler,  entryConfigMap: " + entryConfigMap.toString());
    }

    private void updateRouteHandler(final Set<String> urls) {
        // The route filter is always updated on the UI thread, and a logging failure there is
        // caught apart from the registration.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                grayRouterFilter.registerRouteHandler(urls);
                try {
                    printToLogan(urls);
                } catch (Exception e) {
                    MCLog.codeLog("GrayRouterFilter", e);
                }
            }
        });
    }

    /**
     * Removes this key's configs under its base URLs. A base-URL entry is dropped once no config
     * remains under it.
     */
    private synchronized void removeAllEntryGrayUrls(@NonNull String key) {
        // Only rules whose miniAppId matches this key's suffix are removed, so rules of other keys
        // under the same base URL survive.
        Set<String> targetUrlSet = keysMap.remove(key);
        if (null != targetUrlSet && targetUrlSet.size() > 0) {
            String miniAppId = key.substring("doraemon_gray_config_".length());
            for (String configUrl : targetUrlSet) {
                if (null == configUrl) {
                    continue;
                }

                Set<MiniAppGrayEntryConfig> configSet = entryConfigMap.get(configUrl);
                if (null == configSet) {
                    continue;
                }
                Iterator<MiniAppGrayEntryConfig> configIterator = configSet.iterator();
                while (configIterator.hasNext()) {
                    if (TextUtils.equals(miniAppId, configIterator.next().miniAppId)) {
                        configIterator.remove();
                    }
                }
                if (configSet.isEmpty()) {
                    entryConfigMap.remove(configUrl);
                }
            }
        }
    }

    /**
     * For each URL, removes at most one rule whose required parameters the URL's own parameters
     * satisfy; a rule with no parameters matches any URL. Base URLs that end up with no rules are
     * dropped from both maps. An empty URL list removes all of the key's rules.
     */
    private synchronized void removeEntryGrayUrls(@NonNull String key, List<String> removeUrls) {
        if (null == removeUrls || removeUrls.isEmpty()) {
            removeAllEntryGrayUrls(key);
            return;
        }
        Set<String> basUrlSet = keysMap.get(key);
        if (null == basUrlSet || basUrlSet.size() <= 0) {
            return;
        }
        // Removals go to a copy, which then replaces the key's set.
        Set<String> newBaseUrlSet = new HashSet<>(basUrlSet);
        for (String url : removeUrls) {
            if (null == url) {
                continue;
            }
            // The base URL is taken as in putEntryGrayUrl, so removal finds the set that adding
            // used.
            String[] urlComponents = url.split("\\?");
            if (urlComponents.length == 0) {
                continue;
            }
            String baseUrl = urlComponents[0];
            Set<MiniAppGrayEntryConfig> configSet = entryConfigMap.get(baseUrl);

            Uri uri = Uri.parse(url);
            if (null != uri && null != configSet) {
                Map<String, String> urlParamMap = null;
                Set<String> paramKeys = uri.getQueryParameterNames();
                if (null != paramKeys && !paramKeys.isEmpty()) {
                    urlParamMap = new HashMap<>();
                    for (String paramKey : paramKeys) {
                        urlParamMap.put(paramKey, uri.getQueryParameter(paramKey));
                    }
                }

                MiniAppGrayEntryConfig removeConfig = null;
                for (MiniAppGrayEntryConfig config : configSet) {
                    if (urlParamKeysValuesContains(config.paramKeysValues, urlParamMap)) {
                        removeConfig = config;
                        break;
                    }
                }
                if (null != removeConfig) {
                    configSet.remove(removeConfig);
                }
            }
            // A base URL with no remaining rules, or none at all, is dropped from both this key's
            // set and entryConfigMap; one that still holds rules stays in the key's set.
            if (null == configSet || configSet.isEmpty()) {
                newBaseUrlSet.remove(baseUrl);
                entryConfigMap.remove(baseUrl);
            }
        }

        // A key left with no base URLs is removed so keysMap holds no empty sets.
        if (newBaseUrlSet.isEmpty()) {
            keysMap.remove(key);
        } else {
            keysMap.put(key, newBaseUrlSet);
        }
    }

    /**
     * 删除EntryGrayUrls
     */
    private synchronized void removeAllEntryGrayUrls() {
        // Every listed key gets the no-op callback and loses its rules, and clearing the list
        // makes putEntryGrayUrl reject those keys until a new global list arrives.
        if (globalConfigs.size() > 0) {
            for (String key : globalConfigs) {
                Horn.register(key, emptyCallback);
                removeAllEntryGrayUrls(key);
            }
            globalConfigs.clear();
        }
    }

    /**
     * 根据AppCatId获取GloablEntryGrayConfigKey
     */
    private String getGloablEntryGrayConfigKey() {
        // Example: app category 12 gives the key "doraemon_graylist_12".
        return "doraemon_graylist_" + MCEnviroment.getAppCatId();
    }

    /**
     * Subset test: true when every pair in target appears with an equal value in src, and an empty
     * or null target matches anything, even a null src. Example: target {a=1} matches src {a=1,
     * b=2} but not {a=2}.
     */
    public boolean urlParamKeysValuesContains(Map<String , String> target, Map<String , String> src) {
        if (null == target || target.isEmpty()) {
            return true;
        }

        if (null == src) {
            return false;
        }

        if (target == src) {
            return true;
        }

        // A target with more pairs than src cannot be contained in it.
        if (target.size() > src.size()) {
            return false;
        }

        Set<String> targetKeys = target.keySet();
        for (String targetKey : targetKeys) {
            if (!TextUtils.equals(target.get(targetKey), src.get(targetKey))) {
                return false;
            }
        }

        return true;
    }
}
