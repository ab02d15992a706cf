/*
 * Resolves the debug server host for a bundle module from a global setting and per-module
 * settings. Per-module BundleServerHostInfo entries sit in a singleton map keyed by module name.
 * The map stays in memory until setContext wraps it in a LocalCacheMap stored as JSON under
 * BundleServerHost. The enable flags and the global and default hosts are read and written through
 * c.a on the application context. getDebugServerHost checks the global switch first, then the
 * per-module switch and the module's entry, and falls back to the default host.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.common.c;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.collection.IStringConverter;
import com.meituan.android.mrn.utils.collection.LocalCacheMap;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储的Bundle host.
 */
public final class BundleDebugServerHostManager {
    //Bundle是否开启
    public static final String KEY_SPECIFIC_BUNDLE_DEBUG_HOST_ENABLED = "specific_bundle_debug_host_enabled";
    //开启全部bundle的host
    public static final String KEY_GLOBAL_BUNDLE_DEBUG_HOST_ENABLED = "global_bundle_debug_host_enabled";
    //开启全部bundle服务地址
    public static final String KEY_GLOBAL_BUNDLE_DEBUG_HOST = "global_bundle_debug_host";
    /**
     * This key is shared with the default-host getter and setter below.
     */
    public static final String KEY_SERVER_HOST = "debug_http_host"; // 默认Bundle服务地址
    public static final String KEY_STORE_BUNDLE_SERVER_HOST = "BundleServerHost";
    /**
     * Passed with KEY_SERVER_HOST when the default host is read.
     */
    private static final String DEFAULT_SERVER_HOST = "localhost:8081";

    static {
        b.a("953c924a1ad7d71ef1c989a79e18b7fa");
    }

    public static final BundleDebugServerHostManager INSTANCE = new BundleDebugServerHostManager();

    private BundleDebugServerHostManager() {
    }

    //服务地址集合
    private Map<String, BundleServerHostInfo> mMap = new HashMap<>();

    /**
     * 初始化bundle的配置
     * @param context
     */
    public void setContext(Context context) {
        if (context != null) {
            // Each call wraps the current map, so entries set before the context was available are
            // passed to the LocalCacheMap constructor.
            mMap = new LocalCacheMap<>(
                    mMap,
                    context,
                    MRNCIPStorageCenter.getMRNCIPStorageCenter(context),
                    KEY_STORE_BUNDLE_SERVER_HOST,
                    IStringConverter.DEFAULT_STRING_CONVERTER,
                    new IStringConverter<BundleServerHostInfo>() {
                        @Override
                        public String toString(BundleServerHostInfo hostInfo) {
                            return ConversionUtil.toJsonString(hostInfo);
                        }

                        @Override
                        public BundleServerHostInfo fromString(String s) {
                            return ConversionUtil.fromJsonString(s, BundleServerHostInfo.class);
                        }
                    });
        }
    }
    //通过bundle的moduleName获取bundle信息配置
    public BundleServerHostInfo getBundleServerHostInfo(String moduleName) {
        BundleServerHostInfo serverHostInfo = mMap.get(moduleName);
        // An unknown module gets a new disabled entry that is not stored, so getDebugServerHost
        // returns null for it unless the global switch is on.
        return serverHostInfo == null ? new BundleServerHostInfo() : serverHostInfo;
    }
    //获取module name为key的所有的bundle信息
    public Map<String, BundleServerHostInfo> getAllBundleServerHostInfo() {
        // Returns the live map itself rather than a copy, so callers that change it change the
        // store directly.
        return mMap;
    }

    public void setBundleServerHostInfo(String moduleName, BundleServerHostInfo info) {
        // Empty module names and null info are ignored, so the map never holds them through this
        // method.
        if (!TextUtils.isEmpty(moduleName) && info != null) {
            mMap.put(moduleName, info);
        }
    }
    //获取bundle 的host 路径
    public String getDebugServerHost(String moduleName) {
        //全局bundle开启
        if (isGlobalBundleDebugHostEnabled()) {
            // The global switch overrides everything else, even an empty or null module name.
            return getGlobalBundleDebugHost();
        }
        //获取bundle的信息
        BundleServerHostInfo bundleServerHostInfo = getBundleServerHostInfo(moduleName);
        // Null is returned for an empty module name, when the specific switch is off, or when the
        // entry is not enabled. Example: with the global switch off and module "m" enabled with an
        // empty serverHost, the result is getDefaultDebugHost(), read with "localhost:8081" passed
        // as its default.
        if (TextUtils.isEmpty(moduleName) ||
                !isSpecificBundleDebugHostEnabled() ||
                bundleServerHostInfo == null ||
                !bundleServerHostInfo.enabled) return null;
        //获取到了bundle 的服务地址
        return TextUtils.isEmpty(bundleServerHostInfo.serverHost) ? getDefaultDebugHost() : bundleServerHostInfo.serverHost;
    }
    //单独的bundle的host是否开启
    public boolean isSpecificBundleDebugHostEnabled() {
        // getDebugServerHost consults this flag only when the global switch is off; true is passed
        // alongside the key, while the global flag passes false.
        return c.a(AppContextGetter.getContext()).b(KEY_SPECIFIC_BUNDLE_DEBUG_HOST_ENABLED, true);
    }
    //是否配置单独的bundle的host
    public void setSpecificBundleDebugHostEnabled(boolean enabled) {
        c.a(AppContextGetter.getContext()).a(KEY_SPECIFIC_BUNDLE_DEBUG_HOST_ENABLED, enabled);
    }
    //获取全局的bundle的host配置是否开启
    public boolean isGlobalBundleDebugHostEnabled() {
        return c.a(AppContextGetter.getContext()).b(KEY_GLOBAL_BUNDLE_DEBUG_HOST_ENABLED, false);
    }
    //配置全局bundle host是否开启
    public void setGlobalBundleDebugHostEnabled(boolean enabled) {
        c.a(AppContextGetter.getContext()).a(KEY_GLOBAL_BUNDLE_DEBUG_HOST_ENABLED, enabled);
    }
    //获取全部的bundle Host
    public String getGlobalBundleDebugHost() {
        // getDefaultDebugHost() is evaluated on every call, because it is the second argument of
        // this read.
        return c.a(AppContextGetter.getContext()).b(KEY_GLOBAL_BUNDLE_DEBUG_HOST, getDefaultDebugHost());
    }
    //设置全部bundle的Host
    public void setGlobalBundleDebugHost(String host) {
        c.a(AppContextGetter.getContext()).a(KEY_GLOBAL_BUNDLE_DEBUG_HOST, host);
    }
    //获取默认的host
    public String getDefaultDebugHost() {
        return c.a(AppContextGetter.getContext()).b(KEY_SERVER_HOST, DEFAULT_SERVER_HOST);
    }
    //配置默认的host
    public void setDefaultDebugHost(String value) {
        // Unlike the other setters, this one passes the context, key and value in a single c.a
        // call.
        c.a(AppContextGetter.getContext(), KEY_SERVER_HOST, value);
    }

    public static class BundleServerHostInfo {
        /**
         * False on creation, and getDebugServerHost ignores the entry while it is false; a null or
         * empty serverHost with enabled set to true means the default host is used.
         */
        public boolean enabled;
        public String serverHost;

        {
            enabled = false;
        }
    }
}
