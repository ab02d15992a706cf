/*
 * Starts MRN JavaScript bundle preloads and records, for each bundle name, how far a successful
 * preload got. A shallow preload passes a bundle name straight to MRNManager. A deep preload first
 * parses a page URL into a bundle name, a component and initial properties. If the URL lacks those
 * but carries a miniappid, it first launches the mini app through BusinessLauncher to learn its
 * entry and component. Both paths write to the shared static hasPreloads map only on success, and
 * getPreloadStatus reads that map back.
 */
package com.meituan.doraemon.api.preload;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.mrn.config.MRNErrorType;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.engine.MRNPreRenderUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.launcher.BusinessLauncher;
import com.meituan.doraemon.sdk.launcher.MCBundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 预加载管理器
 */
public class MCPreloadManager {

    /**
     * Marks MC bundles apart from plain rn_ bundles; deep preloading adds it to bare entries when
     * mrn_biz is mc, e.g. foo becomes rn_mc_foo.
     */
    private static final String MC_BUNDLE_PREFIX = "rn_mc_";

    static {
        b.a("f1add14b9b519d4ad9b1eb809306eb7a");
    }

    /**
     * Maps a bundle name to 1 after a shallow success or 2 after a deep success. Entries are never
     * removed, and the latest success wins, so a shallow preload finishing after a deep one sets
     * the entry back to 1.
     */
    private static Map<String, Integer> hasPreloads = new ConcurrentHashMap<>();

    /**
     * 预加载MRN的bundle，无回调。
     * @param bundle bundle名，需以rn_开头
     */
    public static void preLoadJsBundle(final String bundle) {
        preLoadJsBundle(bundle, null);
    }

    /**
     * 预加载MRN的bundle，成功后记录预加载状态并回调。
     * @param bundle bundle名，需以rn_开头
     * @param preLoadCallback 预加载结果回调，可为空
     */
    public static void preLoadJsBundle(final String bundle, final MRNPreRenderUtil.IMRNPreLoadCallback preLoadCallback) {
        // Input that fails this guard (no app context, an empty name, or a name not starting with
        // rn_) is dropped silently, and the callback is never called.
        if (MCEnviroment.getAppContext() != null && !TextUtils.isEmpty(bundle) && bundle.startsWith("rn_")) {
            MRNManager.preLoadJsBundle(MCEnviroment.getAppContext(), bundle, null, new MRNPreRenderUtil.IMRNPreLoadCallback() {
                @Override
                public void onPreLoadSuccess() {
                    // The status is recorded before the caller is notified, so a getPreloadStatus
                    // call inside the callback already sees 1.
                    hasPreloads.put(bundle, 1);
                    if (preLoadCallback != null) {
                        preLoadCallback.onPreLoadSuccess();
                    }
                }

                @Override
                public void onPreLoadError(MRNErrorType errorType) {
                    if (preLoadCallback != null) {
                        preLoadCallback.onPreLoadError(errorType);
                    }
                }
            });
        }
    }

    /**
     * 解析url并深度预加载对应的MRN bundle和组件，无回调。
     * @param url 页面url
     */
    public static void preLoadJsBundleDeep(final String url) {
        preLoadJsBundleDeep(url, null);
    }

    /**
     * 解析url并深度预加载对应的MRN bundle和组件。
     * url中没有bundle或组件信息但带有miniappid时，先启动小程序获取bundle信息再预加载。
     * @param url 页面url
     * @param preLoadCallback 预加载结果回调，可为空
     */
    public static void preLoadJsBundleDeep(final String url, MRNPreRenderUtil.IMRNPreLoadCallback preLoadCallback) {
        if (MCEnviroment.getAppContext() == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String bundle = uri.getQueryParameter("mrn_entry");
        // Normalizes the entry name. With mrn_biz=mc, foo becomes rn_mc_foo; otherwise foo becomes
        // rn_foo, and a name already carrying the prefix is kept. With no mrn_entry, bundle stays
        // empty and the miniappid branch below is taken.
        if (!TextUtils.isEmpty(bundle)) {
            String bundelType = uri.getQueryParameter("mrn_biz");
            if (!TextUtils.isEmpty(bundelType) && bundelType.equals("mc")) {
                if (!bundle.startsWith(MC_BUNDLE_PREFIX)) {
                    bundle = MC_BUNDLE_PREFIX + bundle;
                }
            } else {
                if (!bundle.startsWith("rn_")) {
                    bundle = "rn_" + bundle;
                }
            }
        }
        String componentName = uri.getQueryParameter("mrn_component");
        if (TextUtils.isEmpty(componentName)) {
            componentName = uri.getQueryParameter("mc_component");
        }
        Bundle initialProperties = new Bundle();
        // Every query parameter is copied as a string; for a repeated key, getQueryParameter gives
        // its first value.
        for (String key : uri.getQueryParameterNames()) {
            initialProperties.putString(key, uri.getQueryParameter(key));
        }

        // Direct deep preloading needs both a bundle and a component from the URL. A URL with
        // neither these nor a miniappid does nothing and never calls the callback.
        if (!TextUtils.isEmpty(componentName) && !TextUtils.isEmpty(bundle)) {
            mrnPreloadDeep(bundle, componentName, initialProperties, preLoadCallback);
        } else {
            String miniAppId = uri.getQueryParameter("miniappid");
            if (!TextUtils.isEmpty(miniAppId)) {
                BusinessLauncher launcher = new BusinessLauncher();
                launcher.launch(MCEnviroment.getAppContext(), uri, new BusinessLauncher.ILaunchCallback() {
                    @Override
                    public void onLaunchSuccess(MCBundle mcBundle) {
                        // An incomplete launch result ends the preload without notifying
                        // preLoadCallback, and so does onLaunchFail below.
                        if (mcBundle == null || mcBundle.bundleConfig == null || mcBundle.bundleConfig.bundleInfo == null) {
                            return;
                        }
                        // The launcher's entry always gets rn_mc_ prepended, with no startsWith
                        // check as for URL entries.
                        String entry = "rn_mc_" + mcBundle.bundleConfig.bundleInfo.entry;
                        String component = mcBundle.bundleConfig.bundleInfo.component;
                        mrnPreloadDeep(entry, component, initialProperties, preLoadCallback);
                    }

                    @Override
                    public void onLaunchFail(int errorCode, String errorMsg) {
                    }
                });
            }
        }
    }

    /**
     * 深度预加载
     */
    private static void mrnPreloadDeep(final String bundleName,
                                       final String componentName,
                                       final Bundle bundle,
                                       final MRNPreRenderUtil.IMRNPreLoadCallback preLoadCallback) {
        // On success the bundle is marked 2 before the caller's callback runs; errors are
        // forwarded and leave hasPreloads unchanged.
        MRNManager.preLoadJsBundleDeep(MCEnviroment.getAppContext(), bundleName, null, null, componentName, bundle, new MRNPreRenderUtil.IMRNPreLoadCallback() {
            @Override
            public void onPreLoadSuccess() {
                hasPreloads.put(bundleName, 2);
                if (preLoadCallback != null) {
                    preLoadCallback.onPreLoadSuccess();
                }
            }

            @Override
            public void onPreLoadError(MRNErrorType errorType) {
                if (preLoadCallback != null) {
                    preLoadCallback.onPreLoadError(errorType);
                }
            }
        });
    }

    /**
     * 获取对应bundle的预加载状态
     * @param bundle bundle名
     * @return 0：未预加载；1：已预加载；2：已深度预加载
     */
    public static int getPreloadStatus(String bundle) {
        if (TextUtils.isEmpty(bundle)){
            return 0;
        }
        if (!hasPreloads.containsKey(bundle)) {
            return 0;
        } else {
            return hasPreloads.get(bundle);
        }
    }

    /**
     * 判断是否是MC Bundle
     * @param bundle bundle名
     * @return 是否以rn_mc_开头
     */
    public static boolean isMCBundle(String bundle) {
        if (TextUtils.isEmpty(bundle)) {
            return false;
        }
        return bundle.startsWith(MC_BUNDLE_PREFIX);
    }

    /**
     * 判断url是否指向MC Bundle
     * @param url 页面url
     * @return 是否是MC Bundle的url
     */
    public static boolean isMCBundleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        String bizType = uri.getQueryParameter("mrn_biz");
        String bundle = uri.getQueryParameter("mrn_entry");
        // All three must hold: mrn_biz=mc, a non-empty mrn_entry, and that entry already starting
        // with rn_mc_. For example, mrn_biz=mc&mrn_entry=foo fails here, although
        // preLoadJsBundleDeep would turn it into rn_mc_foo.
        if (!TextUtils.isEmpty(bundle) && !TextUtils.isEmpty(bizType) && bizType.equals("mc") && bundle.startsWith(MC_BUNDLE_PREFIX)) {
            return true;
        } else {
            // Otherwise the URL counts as MC exactly when it has a non-empty miniappid.
            String miniAppId = uri.getQueryParameter("miniappid");
            return !TextUtils.isEmpty(miniAppId);
        }
    }
}
