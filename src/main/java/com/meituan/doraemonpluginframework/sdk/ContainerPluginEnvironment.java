/*
 * Holds process-wide plugin-framework state in static fields: the host app info, the open switch,
 * and a list of providers that resolve container and bundle details. init reads the switch from
 * local storage and registers a Horn listener that updates and persists it. Only when the switch
 * is already on does init store the host info and install the activity instrumentation. Until then
 * the static getters return null, -1 or false. Providers are queried in registration order, and
 * the first non-empty answer wins.
 */
package com.meituan.doraemonpluginframework.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemonpluginframework.sdk.bean.BundleInfo2;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.router.RouteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContainerPluginEnvironment
 */
public final class ContainerPluginEnvironment {

    /**
     * Set only inside init, and only when the switch is on at that moment.
     */
    private static HostAppInfo hostAppInfo;

    /**
     * Declared volatile so that values written by the Horn callback are visible to readers on
     * other threads.
     */
    private static volatile boolean containerPluginOpen = false;

    /**
     * Created lazily on the first accepted provider. While it is null, the lookup methods behave
     * as if no provider were registered.
     */
    private static List<ContainerInfoProvider> containerInfoProviders;

    static {
        PaladinResources.register("");
    }

    public static void init(HostAppInfo hostAppInfo) {

        // A null host info is logged and init returns without doing any setup.
        if (hostAppInfo == null) {
            final java.lang.String TAG = "init(): ";
            PluginMonitor.logAndPrint("ContainerPluginEnvironment", TAG + "", true);
            if (isDebug2()) {
                throw new RuntimeException("");
            }
            return;
        }

        // A repeat call after host info was stored is logged and then ignored, unless the stored
        // host reports debug, in which case it throws.
        if (isInitialized()) {
            final java.lang.String TAG = "init(): ";
            PluginMonitor.logAndPrint("ContainerPluginEnvironment", TAG + "", true);
            if (isDebug2()) {
                throw new RuntimeException("");
            }
            return;
        }

        final Context context = hostAppInfo.getApplicationContext();
        CIPStorageCenter sharedPreferences = getStorageCenter(context);

        // The last persisted switch value decides this launch; it defaults to false when nothing
        // has been stored.
        if (sharedPreferences != null) {
            containerPluginOpen = sharedPreferences.getBoolean("doraemon_plugin_framework_is_open", false);
        }
        Horn.init(context);
        // The config key embeds the app ID; for example, app ID 10 registers
        // doraemon_plugin_framework_10_config.
        Horn.register(String.format("doraemon_plugin_framework_%s_config", hostAppInfo.getAppID()), new HornCallback() {

            @Override
            public void onChanged(boolean b, String s) {
                final java.lang.String TAG = "";
                PluginMonitor.logAndPrint("ContainerPluginEnvironment", TAG + b + ", result=" + s, true);
                // A failed fetch or an empty payload leaves the switch unchanged.
                if (!b || TextUtils.isEmpty(s)) return;

                JSONObject hornConfig = null;
                try {
                    hornConfig = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    final java.lang.String TAG2 = "";
                    PluginMonitor.logAndPrint("ContainerPluginEnvironment", TAG2 + e, true);
                }
                if (hornConfig == null) return;

                // A config without isOpen turns the switch off. The value is persisted under the
                // same key that init reads. Instrumentation is installed only in init, so a switch
                // turned on here does not add it, while a switch turned off is seen at once by
                // isContainerPluginOpen callers.
                containerPluginOpen = hornConfig.optBoolean("isOpen", false);
                CIPStorageCenter sp = getStorageCenter(context);
                if (null != sp) {
                    sp.setBoolean("doraemon_plugin_framework_is_open", containerPluginOpen);
                }

                final java.lang.String TAG3 = "";
                PluginMonitor.logAndPrint("ContainerPluginEnvironment", TAG3 + containerPluginOpen + ", " +
                        "containerPluginCIPStorageCenter" + "\u975e\u7a7a=" + (sp != null), true);
            }
        });

        // Host info is stored only in this branch, so with the switch off isInitialized stays
        // false and every getter keeps its default.
        if (containerPluginOpen) {
            ContainerPluginEnvironment.hostAppInfo = hostAppInfo;
            // The base hook and the route instrumentation are installed only if ArbiterHook is not
            // ready yet. If that step fails, the failure is logged and the container
            // instrumentation is still added below.
            if (!ArbiterHook.isReady()) {
                try {
                    ArbiterHook.injectInstrumentationHook(context);
                    ArbiterHook.addMTInstrumentation(new RouteInstrumentation(context, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    final java.lang.String TAG = "init(): ";
                    PluginMonitor.log("ContainerPluginEnvironment", TAG + "ArbiterHook Exception=" + e);
                }
            }
            ArbiterHook.addMTInstrumentation(new ContainerPluginInstrumentation());
        }

        final java.lang.String TAG = "init(): ";
        PluginMonitor.logAndPrint("ContainerPluginEnvironment", TAG +
                "containerPluginCIPStorageCenter" + "\u975e\u7a7a=" + (sharedPreferences != null) +
                ", isContainerPluginOpen=" + containerPluginOpen,
                true);
    }

    private static CIPStorageCenter getStorageCenter(Context context) {
        return CIPStorageCenter.getInstance(context, "doraemonpluginframework", 2);
    }

    /**
     * A provider is dropped when the switch is off or when it is null. Duplicates are kept, so the
     * same provider is asked twice.
     */
    public static void addContainerInfoProvider2(ContainerInfoProvider containerInfoProvider) {

        final java.lang.String TAG = "addContainerInfoProvider(): ";
        PluginMonitor.log("ContainerPluginEnvironment", TAG +
                "containerInfoProvider" + "\u975e\u7a7a=" + (containerInfoProvider != null));

        if (!containerPluginOpen) return;

        if (null == containerInfoProvider) return;

        if (containerInfoProviders == null) {
            containerInfoProviders = new ArrayList<>();
        }

        containerInfoProviders.add(containerInfoProvider);
    }

    public static boolean isInitialized() {
        return hostAppInfo != null;
    }

    public static boolean isContainerPluginOpen() {
        return containerPluginOpen;
    }

    public static Context getApplicationContext2() {
        return (hostAppInfo != null) ? hostAppInfo.getApplicationContext() : null;
    }

    public static int getAppID2() {
        return (hostAppInfo != null) ? hostAppInfo.getAppID() : -1;
    }

    public static String getUnionID2() {
        return (hostAppInfo != null) ? hostAppInfo.getUnionID() : null;
    }

    public static String getAppVersion2() {
        return (hostAppInfo != null) ? hostAppInfo.getAppVersion() : null;
    }

    public static boolean isDebug2() {
        return hostAppInfo != null && hostAppInfo.isDebug();
    }

    public static JSONObject getBundleConfig2(String URL) {
        return hostAppInfo == null ? null : hostAppInfo.getBundleConfig(URL);
    }

    /**
     * Supplied by the host to init; every static getter here forwards to it once it has been
     * stored.
     */
    public interface HostAppInfo {

        Context getApplicationContext();

        int getAppID();

        String getUnionID();

        String getAppVersion();

        boolean isDebug();

        org.json.JSONObject getBundleConfig(String url);
    }

    public interface ContainerInfoProvider {

        String getContainerName(String originUrl);

        String getContainerVersion(String originUrl);

        String getBundleName(String originUrl, String bundleName);

        BundleInfo2 getBundleInfo(String originUrl, String bundleName, String bundleVersion);
    }

    /**
     * Asks providers in registration order and returns the first non-empty name, or null when no
     * provider answers.
     */
    public static String getContainerName2(String originUrl) {
        if (containerInfoProviders != null) {
            for (ContainerInfoProvider containerInfoProvider : containerInfoProviders) {
                String containerName = containerInfoProvider.getContainerName(originUrl);
                if (!TextUtils.isEmpty(containerName)) {
                    return containerName;
                }
            }
        }
        return null;
    }

    public static String getContainerVersion2(String originUrl) {
        if (containerInfoProviders != null) {
            for (ContainerInfoProvider containerInfoProvider : containerInfoProviders) {
                String containerVersion = containerInfoProvider.getContainerVersion(originUrl);
                if (!TextUtils.isEmpty(containerVersion)) {
                    return containerVersion;
                }
            }
        }
        return null;
    }

    public static String getBundleName2(String originUrl, String bundleName) {
        if (containerInfoProviders != null) {
            for (ContainerInfoProvider containerInfoProvider : containerInfoProviders) {
                String bundleName2 = containerInfoProvider.getBundleName(originUrl, bundleName);
                if (!TextUtils.isEmpty(bundleName2)) {
                    return bundleName2;
                }
            }
        }
        return null;
    }

    /**
     * Follows the same first-match rule as the other lookups, but any non-null BundleInfo2 counts
     * as an answer.
     */
    public static BundleInfo2 getBundleInfo2(String originUrl, String bundleName, String componentName) {
        if (containerInfoProviders != null) {
            for (ContainerInfoProvider containerInfoProvider : containerInfoProviders) {
                BundleInfo2 bundleInfo2 = containerInfoProvider.getBundleInfo(originUrl, bundleName, componentName);
                if (null != bundleInfo2) {
                    return bundleInfo2;
                }
            }
        }
        return null;
    }
}
