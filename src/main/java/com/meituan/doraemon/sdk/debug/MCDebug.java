/*
 * Static facade between the SDK and an optional debug implementation. init() creates that
 * implementation by reflection only when the environment reports debug state, and keeps it in a
 * static field. Every forwarding method then checks the field and falls back to null, false, a
 * no-op or, for trasferHost, the unchanged host when it is absent. Separately,
 * checkLoadDebugBundle decides from an Intent whether a debug bundle should load, and
 * createDebugBundle builds that bundle's config from the Intent's URI query parameters.
 */
package com.meituan.doraemon.sdk.debug;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.launcher.MCBundle;

import java.util.List;
import java.util.Map;

public class MCDebug {
    public static final String DEBUG_PERF_ENABLE = "debugPerfEnable";
    /**
     * Transfer types passed through to trasferHost; what each does is up to the loaded
     * implementation.
     */
    public static final int DEBUG_TRASFER_HOST_UPLOAD = 0;
    public static final int DEBUG_TRASFER_HOST_ROUTER = 1;

    public static boolean isAppDebug() {
        return Environments.isDebug(MCEnviroment.getAppContext());
    }

    public static boolean isAppOnline() {
        return Environments.isOnline(MCEnviroment.getAppContext());
    }

    public static boolean isDebug() {
        return Environments.isDebugState(MCEnviroment.getAppContext());
    }

    /**
     * Builds a bundle named rn_mrn_mrn-debug of type mrn from the Intent's data URI. The config
     * miniAppId falls back to mrn_entry when miniappid is absent, and mc_component wins over
     * mrn_component. A null Intent or URI leaves all four values null and gives the built-in debug
     * page.
     */
    public static MCBundle createDebugBundle(Intent intent) {
        String miniAppId = null;
        String biz = null;
        String entry = null;
        String component = null;
        // 匹配URL和之前的miniappId 得到组件名
        if (intent != null) {
            Uri uri = intent.getData();
            if (null != uri) {
                miniAppId = uri.getQueryParameter("miniappid");
                biz = uri.getQueryParameter("mrn_biz");
                entry = uri.getQueryParameter("mrn_entry");
                component = uri.getQueryParameter("mc_component");
                if (component == null) {
                    component = uri.getQueryParameter("mrn_component");
                }
            }
        }
        MCBundle bundle = new MCBundle();
        MCBundle.BundleConfig config = new MCBundle.BundleConfig();
        config.miniAppId = (null == miniAppId ? entry : miniAppId);
        config.name = "rn_mrn_mrn-debug";
        config.type = "mrn";
        config.bundleType = "1";

        MCBundle.BundleInfo bundleInfo = new MCBundle.BundleInfo();
        // Three cases. A real miniappid routes through biz mc with the id as entry. Otherwise an
        // explicit component keeps the URI's biz and entry. Otherwise the default page is used.
        // Example: ?miniappid=abc&mc_component=Home gives mc/abc/Home, while ?miniappid=mrn-debug
        // with no component gives mrn/mrn-debug/mrndebug.
        if (miniAppId != null && !"mrn-debug".equals(miniAppId)) {
            bundleInfo.biz = "mc";
            bundleInfo.entry = miniAppId;
            bundleInfo.component = component;
        } else if (component != null) {
            bundleInfo.biz = biz;
            bundleInfo.entry = entry;
            bundleInfo.component = component;
        } else {
            bundleInfo.biz = "mrn";
            bundleInfo.entry = "mrn-debug";
            bundleInfo.component = "mrndebug";
        }

        config.bundleInfo = bundleInfo;
        bundle.bundleConfig = config;
        return bundle;
    }

    /**
     * Checks five sources in order: the isdebug extra, the isdebug query parameter, the mrn_debug
     * extra, the mrn_debug query parameter, then an mrn_internal scheme. Each step runs only while
     * the result is still false, so the first true wins; a null Intent returns false.
     */
    public static boolean checkLoadDebugBundle(Intent intent) {
        boolean isDebug = false;
        if (intent != null) {
            isDebug = intent.getBooleanExtra("isdebug", false);
        }
        if (!isDebug && intent != null && intent.getData() != null) {
            isDebug = intent.getData().getBooleanQueryParameter("isdebug", false);
        }
        if (!isDebug && intent != null) {
            isDebug = intent.getBooleanExtra("mrn_debug", false);
        }
        if (!isDebug && intent != null && intent.getData() != null) {
            isDebug = intent.getData().getBooleanQueryParameter("mrn_debug", false);
        }
        if (!isDebug && intent != null && intent.getData() != null) {
            isDebug = "mrn_internal".equals(intent.getData().getScheme());
        }
        return isDebug;
    }

    /**
     * Set only by init() and never cleared. It stays null outside debug state or when lookup or
     * construction fails, and then every forwarding method below takes its fallback.
     */
    private static IMCDebugProxy mDebugImpl;

    public static void init() {
        if (isDebug()) {
            // Makes repeated init() calls create the implementation only once.
            if (mDebugImpl != null) {
                return;
            }
            // A failure in class lookup or construction is printed and swallowed, leaving
            // mDebugImpl null. If only the instance's init() throws, the instance stays set.
            try {
                Class cls = Class.forName("com.meituan.doraemon.debugpanel.MCDebugImpl");
                mDebugImpl = (IMCDebugProxy) cls.newInstance();
                mDebugImpl.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when loading failed, so a later init() retries both. It is skipped once an
            // implementation is held.
            com.meituan.metrics.Metrics.getInstance().setDebugEnabled(isDebug());
        }
    }

    /**
     * Returns null, not an empty list, when nothing is loaded; callers must check.
     */
    public static List<ReactPackage> getDebugReactPackage() {
        if (mDebugImpl != null) {
            return mDebugImpl.getDebugReactPackage();
        }
        return null;
    }

    public static void openPanel(MRNSceneCompatDelegate mrnSceneCompatDelegate, String biz, boolean needCommonWeexUI) {
        if (mDebugImpl != null) {
            mDebugImpl.openPanel(mrnSceneCompatDelegate, biz, needCommonWeexUI);
        }
    }

    public static void closePanel(MRNSceneCompatDelegate mrnSceneCompatDelegate) {
        if (mDebugImpl != null) {
            mDebugImpl.closePanel(mrnSceneCompatDelegate);
        }
    }

    public static String getAppSwimlane() {
        if (mDebugImpl != null) {
            return mDebugImpl.getAppSwimlane();
        }
        return null;
    }

    /**
     * Returns null rather than defaultUIClass when no implementation is loaded.
     */
    public static Class<? extends Activity> getDebugUIClass(Class<? extends Activity> defaultUIClass) {
        if (mDebugImpl != null) {
            return mDebugImpl.getDebugUIClass(defaultUIClass);
        }
        return null;
    }

    public static void swithHost(boolean swithHost) {
        if (mDebugImpl != null) {
            mDebugImpl.swithHost(swithHost);
        }
    }

    public static void setAppSwimlane(String s) {
        if (mDebugImpl != null) {
            mDebugImpl.setAppSwimlane(s);
        }
    }

    public static void enableMock(String mockHost) {
        if (mDebugImpl != null) {
            mDebugImpl.enableMock(mockHost);
        }
    }

    public static IMCDebugAdapter getDebugAdapter() {
        if (mDebugImpl != null) {
            return mDebugImpl.getDebugAdapter();
        }
        return null;
    }

    public static void setDebugAdapter(IMCDebugAdapter adapter) {
        if (mDebugImpl != null) {
            mDebugImpl.setDebugAdapter(adapter);
        }
    }

    public static void addNetCacheInfo(String miniAppId, long appversion, Map cacheDownload, Map cacheExpired) {
        if (mDebugImpl != null) {
            mDebugImpl.addNetCacheInfo(miniAppId, appversion, cacheDownload, cacheExpired);
        }
    }

    public static List getNetCacheInfo(String miniAppId) {
        if (mDebugImpl != null) {
            return mDebugImpl.getNetCacheInfo(miniAppId);
        }
        return null;
    }

    public static void addBundleInfo(MCBundle mcBundle) {
        if (mDebugImpl != null) {
            mDebugImpl.addBundleInfo(mcBundle);
        }
    }

    public static MCBundle getBundleInfo(String name) {
        if (mDebugImpl != null) {
            return mDebugImpl.getBundleInfo(name);
        }
        return null;
    }

    /**
     * Defaults to false without an implementation.
     */
    public static boolean getSwithHostValue() {
        if (mDebugImpl != null) {
            return mDebugImpl.getSwithHostValue();
        }
        return false;
    }

    public static void disableRealMetric(String bundleName) {
        if (mDebugImpl != null) {
            mDebugImpl.disableRealMetric(bundleName);
        }
    }

    /**
     * Without an implementation the host passes through unchanged, so callers can use the result
     * either way.
     */
    public static String trasferHost(int transferType, String host) {
        if (mDebugImpl != null) {
            return mDebugImpl.trasferHost(transferType, host);
        }
        return host;
    }

}
