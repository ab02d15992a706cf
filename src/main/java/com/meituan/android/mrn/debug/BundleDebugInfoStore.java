/*
 * Keeps debug info for each bundle in one process-wide singleton map, keyed by package name and
 * bundle name joined with an underscore. Until setContext gets a non-null context, the map is a
 * plain in-memory HashMap. After that call it is a LocalCacheMap backed by MRN CIP storage under
 * the name MRNBundleDebugInfo, with values written to and read from JSON. Lookups never return
 * null.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;

import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.collection.IStringConverter;
import com.meituan.android.mrn.utils.collection.LocalCacheMap;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Bundle的调试信息(包括是否锁定)
 */
public final class BundleDebugInfoStore {

    static {
        b.a("d19eac02e659759cf75c44f2e2749e8e");
    }

    public static final BundleDebugInfoStore INSTANCE = new BundleDebugInfoStore();

    private BundleDebugInfoStore() {
    }

    //存储着package+key-value
    private Map<String, BundleDebugInfo> mMap = new HashMap<>();

    public void setContext(Context context) {
        if (context != null) {
            // The current map is passed in as the first argument, and each call wraps whatever map
            // is current at that moment.
            mMap = new LocalCacheMap<>(
                    mMap,
                    context,
                    MRNCIPStorageCenter.getMRNCIPStorageCenter(context),
                    "MRNBundleDebugInfo",
                    IStringConverter.DEFAULT_STRING_CONVERTER,
                    new IStringConverter<BundleDebugInfo>() {
                        @Override
                        public String toString(BundleDebugInfo bundleDebugInfo) {
                            return ConversionUtil.toJsonString(bundleDebugInfo);
                        }

                        @Override
                        public BundleDebugInfo fromString(String s) {
                            return ConversionUtil.fromJsonString(s, BundleDebugInfo.class);
                        }
                    });
        }
    }
    //用包名和bundle名拼接出存储的key
    private String getKey(String packageName, String bundleName) {
        // For example, package "com.a" and bundle "b" give the key "com.a_b".
        return packageName + "_" + bundleName;
    }
    //根据包名和module name创建或从缓存中获取Bundle.
    public BundleDebugInfo getBundleDebugInfo(String packageName, String bundleName) {
        BundleDebugInfo bundleDebugInfo = mMap.get(getKey(packageName, bundleName));
        // A missing entry yields a new unlocked BundleDebugInfo that is not put into the map, so
        // changes to it are kept only after setBundleDebugInfo is called.
        return bundleDebugInfo == null ? new BundleDebugInfo() : bundleDebugInfo;
    }
    //更新包名+Bundle名以及BundleDebugInfo信息.
    public void setBundleDebugInfo(String packageName, String bundleName, BundleDebugInfo bundleDebugInfo) {
        // A null bundleDebugInfo is put as is, and a later read of that key then returns a new
        // default object.
        mMap.put(getKey(packageName, bundleName), bundleDebugInfo);
    }
}
