/*
 * Reports how React Native pages loaded and exited to several sinks: the MRNDashboard, MetricsUtil
 * (load only), and MRNLogan. For failed loads outside debug builds, it also sends a diagnostic
 * text through Babel.logRT. Both public methods follow the same path. They first send the
 * dashboard event and the log line unconditionally. Only on failure do they assemble a
 * space-separated text of runtime facts: UUID, bundle and component names, bundle version, remote
 * state, and the bundle loaders attached to the current CatalystInstanceImpl. Any exception while
 * building that text is swallowed, so reporting never breaks the calling page.
 */
package com.meituan.android.mrn.utils;

import android.text.TextUtils;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.an;
import com.facebook.react.bridge.m;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.mrn.monitor.MetricsUtil;

import java.util.List;

public final class MRNReportUtil {

    /**
     * The private constructor prevents instantiation, since every member is static.
     */
    private MRNReportUtil() {

    }

    /**
     * Records a page's exit. isLoadFailed is inverted into the success flag that the dashboard and
     * log receive. The detailed Babel report is sent only when the load failed and the app is not
     * a debug build.
     */
    public static void reportPageLoadExitSuccess(final MRNInstance mrnInstance, final String bundleName,
            final String componentName, final boolean isLoadFailed, final long pageExistTime,
            final boolean isReactContextInited, final String sInstanceLifecycle,
            final boolean isProcessInBackground) {
        // pageExistTime goes to the dashboard as a String but into the log line as %d, so both
        // carry the same decimal value.
        MRNDashboard.newInstance().sendPageLoadExit(bundleName, componentName, !isLoadFailed, String.valueOf(pageExistTime),
                isReactContextInited, sInstanceLifecycle);
        MRNLogan.i("MRNLogan", String.format(
                "mrn_page_destroy&bundlename=%s&component=%s&isPageLoadSuccess=%b&pageExistTime=%d&isReactContextInited=%b&instanceState=%s",
                bundleName, componentName, !isLoadFailed, pageExistTime, isReactContextInited, sInstanceLifecycle));

        // Debug builds skip the detailed report, so only failures in release builds reach Babel.
        if (isLoadFailed && !Environments.APP_DEBUG) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" 页面存在时间:" + pageExistTime);
                stringBuilder.append(" 是否加载中进入过后台:" + isProcessInBackground);
                stringBuilder.append(" 是否ReactContext已初始化:" + isReactContextInited);
                stringBuilder.append(" 引擎状态:" + sInstanceLifecycle);
                // The UUID starts empty and is appended only when a provider exists and returns a
                // non-empty value, so a missing provider just omits that field.
                String uuid = "";
                IAppProvider appProvider = AppProvider.instance();
                if (appProvider != null) {
                    uuid = appProvider.getUUID();
                }
                if (!TextUtils.isEmpty(uuid)) {
                    stringBuilder.append(" 用户UUID:" + uuid);
                }
                if (!TextUtils.isEmpty(bundleName)) {
                    stringBuilder.append(" BundleName:" + bundleName);
                }
                if (!TextUtils.isEmpty(componentName)) {
                    stringBuilder.append(" ComponentName:" + componentName);
                }
                // With no instance, the version, remote state and loader list are left out. An
                // instance without a bundle adds an explicit "bundle missing" marker instead of a
                // version.
                if (mrnInstance != null) {
                    if (mrnInstance.bundle != null) {
                        String bundleVersion = mrnInstance.bundle.version;
                        if (!TextUtils.isEmpty(bundleVersion)) {
                            stringBuilder.append(" mMRNInstance内bundleVersion:" + bundleVersion);
                        }
                    } else {
                        stringBuilder.append(" mMRNInstance内bundle不存在");
                    }

                    stringBuilder.append(" 加载包性质:" +
                            mrnInstance.getRemoteState());

                    // Each link in the chain is checked before the cast, so the loader list is
                    // added only when a live React context backed by CatalystInstanceImpl exists.
                    // Otherwise the field is omitted entirely.
                    if (mrnInstance.getReactInstanceManager() != null
                            && mrnInstance.getReactInstanceManager().getCurrentReactContext() != null
                            && mrnInstance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance() instanceof CatalystInstanceImpl) {
                        StringBuffer stringBuffer = new StringBuffer();
                        // The loaders are obtained through ReflectUtil. Each one's a() value is
                        // appended with a leading space, so an empty or null list still adds the
                        // label with nothing after it.
                        List<m> jsBundleLoaders = ReflectUtil
                                .getJsBundleLoaders((CatalystInstanceImpl) mrnInstance.getReactInstanceManager()
                                        .getCurrentReactContext().getCatalystInstance());
                        if (jsBundleLoaders != null && jsBundleLoaders.size() > 0) {
                            for (m jsBundleLoader : jsBundleLoaders) {
                                stringBuffer.append(" " + jsBundleLoader.a());
                            }
                        }
                        stringBuilder.append("  已加载包列表:" + stringBuffer.toString());
                    }
                }
                // Both the text and the whole build are inside the try, so a failure anywhere
                // drops this report silently.
                Babel.logRT("MRNPageExitSuccess", stringBuilder.toString());
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Records a page load result, where errorCode 0 means success. Before reporting, it may
     * rebuild the bundle and component names from params when the given bundle name looks missing.
     */
    public static void reportPageLoadSuccess(final MRNInstance mrnInstance, final String bundleName,
            final String componentName,
            final an params,
            final int errorCode,
            final boolean isProcessInBackground) {
        String curBundleName = bundleName;
        String curModuleName = componentName;
        // A name counts as missing when it is empty, starts with "rn_null_" or ends with "_null".
        // For example, "rn_null_home" would trigger the fallback.
        if (TextUtils.isEmpty(bundleName) || bundleName.startsWith("rn_null_") || bundleName.endsWith("_null")) {
            MRNLogan.i("MRNLogan", "bundle is not exist, bundleName:" + bundleName);
            if (null != params) {
                // Both keys must pass params.a and both values from params.f must be non-empty;
                // only then is the bundle name replaced. For example, biz "food" and entry "list"
                // give "rn_food_list". Otherwise the original name is kept.
                if (params.a("mrn_biz") && params.a("mrn_entry")) {
                    String bizName = params.f("mrn_biz");
                    String entryName = params.f("mrn_entry");
                    if (!TextUtils.isEmpty(bizName) && !TextUtils.isEmpty(entryName)) {
                        curBundleName = String.format("rn_%s_%s",
                                bizName, entryName);
                    }
                }
                // The component name is taken from params only when the caller passed an empty
                // one, so a real component name is never overwritten.
                if (TextUtils.isEmpty(componentName) && params.a("mrn_component")) {
                    curModuleName = params.f("mrn_component");
                }
            }
        }

        // All three sinks receive the possibly rebuilt names, so they agree on one bundle and
        // component. Success is derived as errorCode == 0.
        MRNDashboard.newInstance().sendPageLoad(curBundleName, curModuleName, errorCode == 0, errorCode);
        MetricsUtil.addPageLoadEvent(curBundleName, curModuleName, mrnInstance, errorCode == 0, errorCode);
        MRNLogan.i("MRNLogan",
                String.format("mrn_report_page_success&bundlename=%s&component=%s&isPageLoadSuccess=%b", curBundleName,
                        curModuleName, errorCode == 0));

        // As with exit reporting, a detailed text is built only for non-zero error codes in
        // non-debug builds.
        if (errorCode != 0 && !Environments.APP_DEBUG) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" 是否加载中进入过后台:" + isProcessInBackground);
                stringBuilder.append(" 页面ErrorCode:" + errorCode);

                String uuid = "";
                IAppProvider appProvider = AppProvider.instance();
                if (appProvider != null) {
                    uuid = appProvider.getUUID();
                }
                if (!TextUtils.isEmpty(uuid)) {
                    stringBuilder.append(" 用户UUID:" + uuid);
                }
                if (!TextUtils.isEmpty(curBundleName)) {
                    stringBuilder.append(" BundleName:" + curBundleName);
                }
                if (!TextUtils.isEmpty(curModuleName)) {
                    stringBuilder.append(" ComponentName:" + curModuleName);
                }
                if (mrnInstance != null) {
                    if (mrnInstance.bundle != null) {
                        String bundleVersion = mrnInstance.bundle.version;
                        if (!TextUtils.isEmpty(bundleVersion)) {
                            stringBuilder.append(" mMRNInstance内bundleVersion:" + bundleVersion);
                        }
                    } else {
                        stringBuilder.append(" mMRNInstance内bundle不存在");
                    }

                    stringBuilder.append(" 加载包性质:" +
                            mrnInstance.getRemoteState());

                    if (mrnInstance.getReactInstanceManager() != null
                            && mrnInstance.getReactInstanceManager().getCurrentReactContext() != null
                            && mrnInstance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance() instanceof CatalystInstanceImpl) {
                        StringBuffer stringBuffer = new StringBuffer();
                        List<m> jsBundleLoaders = ReflectUtil
                                .getJsBundleLoaders((CatalystInstanceImpl) mrnInstance.getReactInstanceManager()
                                        .getCurrentReactContext().getCatalystInstance());
                        if (jsBundleLoaders != null && jsBundleLoaders.size() > 0) {
                            for (m jsBundleLoader : jsBundleLoaders) {
                                stringBuffer.append(" " + jsBundleLoader.a());
                            }
                        }
                        stringBuilder.append("  已加载包列表:" + stringBuffer.toString());
                    }

                }
                Babel.logRT("MRNPageLoadSuccess", stringBuilder.toString());
            } catch (Exception ignore) {

            }
        }
    }

}
