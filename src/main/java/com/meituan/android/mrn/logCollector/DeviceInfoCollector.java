/*
 * Gathers a one-off snapshot of device, app, network, environment, bundle, engine, config,
 * storage, city and library data into one JSON object and passes its text with the log file to
 * c.a. While the collector runs it also monitors the activity lifecycle, adding a JSON record for
 * each activity start and stop, and that list becomes the PageRouter section. Each section comes
 * from its own helper using reflection, static config, storage reads or a module query answered
 * through a promise; errors go to onError rather than being thrown. The engine id given at
 * construction selects the ActiveEngineInfo entry.
 */
package com.meituan.android.mrn.logCollector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.titans.utils.TitansStoreUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.MRNFeatureHornConfig;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.debug.module.MRNBundleManagerModule;
import com.meituan.android.mrn.debug.module.MRNEngineModule;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.NetworkUtils;
import com.meituan.android.mrn.utils.ReflectUtil;
import com.meituan.android.paladin.b;
import com.meituan.hotel.android.compat.bean.CityBean;
import com.meituan.hotel.android.compat.geo.GeoService;
import com.sankuai.common.utils.c;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCollector extends OneTimeCollector {

    public static final String NAME = "runtime-env";
    public static final String FILE_NAME = "runtime-env.log";

    static {
        b.a("8d3fe571769065a08a8dd05c328642de");
    }

    /**
     * Package names whose BuildConfig classes getLibraryInfo reads; each gives one Dependencies
     * entry, in this order.
     */
    private static String[] sDependentLibraries = new String[]{
            "com.meituan.android.common.analyse",
            "com.meituan.android.mrn",
            "com.sankuai.meituan.android.knb",
            "com.meituan.android.common.horn",
            "com.meituan.android.cipstorage",
            "com.meituan.android.common.babel",
            "com.meituan.android.common.unionid"
    };

    /**
     * Storage channels dumped by getStorageInfo, each stored under its own name.
     */
    private static String[] sStorageChannels = new String[]{
            "mrn_default",
            "rn_default",
            "mrn_update",
            "jsbridge_storage"
    };

    /**
     * Created in onRegisterActivityLifecycleCallbacks and filled by the start/stop hooks in event
     * order.
     */
    private List<JSONObject> mActivityLifeCycleInfo;

    /**
     * Passed to getEngineInfoById to pick the engine described under ActiveEngineInfo.
     */
    private String mEngineId;

    public DeviceInfoCollector(Context context, File parentFolder,String engineId) {
        super(context, parentFolder);
        this.mEngineId = engineId;
    }

    /**
     * Requests phone-state permission, which the platform requires before Build.getSerial in
     * getDeviceInfo returns a value.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
    }

    /**
     * The suppression covers Build.getSerial, reached through getDeviceInfo.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void collect() {
        JSONObject jsonObject = new JSONObject();
        // All sections share one try: the first helper that throws sends its error to onError and
        // the later sections are left out, while the ones already added stay. putOpt skips null
        // values, so a helper returning null omits its key.
        try {
            jsonObject.putOpt("DeviceInfo", convertMap(getDeviceInfo()));
            jsonObject.putOpt("AppInfo", convertMap(getAppInfo()));
            jsonObject.putOpt("NetInfo", convertMap(getNetInfo()));
            jsonObject.putOpt("PageRouter", new JSONArray(mActivityLifeCycleInfo));
            jsonObject.putOpt("MRNEnv", convertMap(getMRNEnvInfo()));
            jsonObject.putOpt("BundleList", new JSONArray(getBundleList()));
            jsonObject.putOpt("EngineList", new JSONArray(getEngineList()));
            jsonObject.putOpt("Horn", convertMap(getHornInfo()));
            jsonObject.putOpt("ActiveEngineInfo", convertMap(getActiveEngineInfo()));
            jsonObject.putOpt("Storage", convertMap(getStorageInfo()));
            jsonObject.putOpt("CityInfo", convertMap(getCityInfo()));
            jsonObject.putOpt("Dependencies", new JSONArray(getDependencies()));
        } catch (Throwable e) {
            onError(e);
        }

        // The write sits outside the try, so whatever sections were filled are still passed on
        // even when one failed.
        c.a(getLogFile(), jsonObject.toString(), true);
    }

    private Map<String, Object> getDeviceInfo() {
        // ReflectUtil is given Build.class with a null instance, matching Build's static fields;
        // values exposed only through methods are added afterwards and Build.VERSION's fields are
        // nested under VERSION.
        Map<String, Object> deviceInfo = ReflectUtil.getAllFieldsValue(Build.class, null);
        deviceInfo.put("RadioVersion", Build.getRadioVersion());
        deviceInfo.put("VERSION", ReflectUtil.getAllFieldsValue(Build.VERSION.class, null));
        try {
            // Can throw without the permission above, or where the method does not exist; the
            // error is reported and the map is returned without Serial.
            deviceInfo.put("Serial", Build.getSerial());
        } catch (Throwable e) {
            onError(e);
        }
        return deviceInfo;
    }

    private Map<String, Object> getAppInfo() {
        IAppProvider appProvider = AppProvider.instance();
        // No provider means no AppInfo key, since putOpt drops null.
        if (appProvider == null) {
            return null;
        }
        // Fills the map from IAppProvider's methods called on this provider, then adds the
        // concrete class name and the package, which is an empty string when the context is gone.
        Map<String, Object> appInfo = ReflectUtil.getAllMethodsResult(IAppProvider.class, appProvider, true);
        appInfo.put("AppProviderClass", appProvider.getClass().getCanonicalName());
        appInfo.put("package", getContext() != null ? getContext().getPackageName() : "");
        return appInfo;
    }

    private Map<String, Object> getNetInfo() {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(getContext());
        Map<String, Object> netInfo = new HashMap<>();
        // Strips the enum prefix, e.g. NETWORK_WIFI is stored as WIFI.
        netInfo.put("NetworkType", networkType.toString().replaceFirst("NETWORK_", ""));
        netInfo.put("IP", NetworkUtils.getIPAddress(true));
        netInfo.put("NetworkOperatorName", NetworkUtils.getNetworkOperatorName(getContext()));
        // SSID is added only on Wi-Fi.
        if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
            netInfo.put("SSID", NetworkUtils.getWifiApSSID(getContext()));
        }
        return netInfo;
    }

    private Map<String, Object> getMRNEnvInfo() {
        Map<String, Object> mrnEnvInfo = new HashMap<>();
        mrnEnvInfo.put("DEBUG", Environments.DEBUG);
        mrnEnvInfo.put("APP_DEBUG", Environments.APP_DEBUG);
        mrnEnvInfo.put("APP_ONLINE", Environments.APP_ONLINE);
        mrnEnvInfo.put("updateEnvironment", MRNBundleEnvironment.getCurrentMrnEnvironment(getContext()));
        return mrnEnvInfo;
    }

    private List<Object> getBundleList() {
        final List<Object> bundleList = new LinkedList<>();
        // A new module on a fresh ReactApplicationContext is used only for this query; whatever
        // resolve has added to bundleList by the time the caller wraps it is what appears under
        // BundleList.
        new MRNBundleManagerModule(new ReactApplicationContext(getContext())).getAllLocalBundles(new Promise() {
            @Override
            public void resolve(@Nullable Object value) {
                // A null value, or one that converts to null, adds nothing.
                if (value != null) {
                    List<Object> result = ConversionUtil.toList((ReadableArray) value);
                    if (result != null) {
                        bundleList.addAll(result);
                    }
                }
            }

            // Every reject overload is empty, so a failed query just leaves the list empty without
            // reaching onError.
            @Override
            public void reject(String code, String message) {

            }

            @Override
            public void reject(String code, String message, @Nonnull WritableMap userInfo) {

            }

            @Override
            public void reject(String code, @Nonnull WritableMap userInfo) {

            }

            @Override
            public void reject(String message, String s2, Throwable throwable) {

            }

            @Override
            public void reject(String message, Throwable throwable) {

            }

            @Override
            public void reject(Throwable reason) {

            }

            @Override
            public void reject(String message, String s1, Throwable throwable, WritableMap writableMap) {

            }

            @Override
            public void reject(String message, Throwable throwable, WritableMap writableMap) {

            }

            @Override
            public void reject(Throwable reason, WritableMap writableMap) {

            }

            @Override
            public void reject(String message) {
            }
        });
        return bundleList;
    }

    private List<Object> getEngineList() {
        final List<Object> engineList = new LinkedList<>();
        // Same pattern as getBundleList, collecting the running engines reported through resolve.
        new MRNEngineModule(new ReactApplicationContext(getContext())).getRunningEngines(new Promise() {
            @Override
            public void resolve(@Nullable Object value) {
                if (value != null) {
                    List<Object> result = ConversionUtil.toList((ReadableArray) value);
                    if (result != null) {
                        engineList.addAll(result);
                    }
                }
            }

            @Override
            public void reject(String code, String message) {

            }

            @Override
            public void reject(String code, String message, @Nonnull WritableMap userInfo) {

            }

            @Override
            public void reject(String code, @Nonnull WritableMap userInfo) {

            }

            @Override
            public void reject(String message, String s2, Throwable throwable) {

            }

            @Override
            public void reject(String message, Throwable throwable) {

            }

            @Override
            public void reject(Throwable reason) {

            }

            @Override
            public void reject(String message, String s1, Throwable throwable, WritableMap writableMap) {

            }

            @Override
            public void reject(String message, Throwable throwable, WritableMap writableMap) {

            }

            @Override
            public void reject(Throwable reason, WritableMap writableMap) {

            }

            @Override
            public void reject(String message) {
            }
        });
        return engineList;
    }

    private Map<String, Object> getActiveEngineInfo() {
        final Map<String, Object> engineInfo = new HashMap<>();

        // Asks for the engine named by mEngineId; resolve copies the returned entries, and a
        // reject or null result leaves the map empty, giving an empty ActiveEngineInfo object.
        new MRNEngineModule(new ReactApplicationContext(getContext())).getEngineInfoById(mEngineId,new Promise() {
            @Override
            public void resolve(@Nullable Object value) {
                if (value != null) {
                    Map<String, Object> result = ConversionUtil.toMap((ReadableMap) value);
                    if (result != null) {
                        engineInfo.putAll(result);
                    }
                }
            }

            @Override
            public void reject(String code, String message) {

            }

            @Override
            public void reject(String code, String message, @Nonnull WritableMap userInfo) {

            }

            @Override
            public void reject(String code, @Nonnull WritableMap userInfo) {

            }

            @Override
            public void reject(String message, String s2, Throwable throwable) {

            }

            @Override
            public void reject(String message, Throwable throwable) {

            }

            @Override
            public void reject(Throwable reason) {

            }

            @Override
            public void reject(String message, String s1, Throwable throwable, WritableMap writableMap) {

            }

            @Override
            public void reject(String message, Throwable throwable, WritableMap writableMap) {

            }

            @Override
            public void reject(Throwable reason, WritableMap writableMap) {

            }

            @Override
            public void reject(String message) {
            }
        });
        return engineInfo;
    }

    private Map<String, Object> getHornInfo() {
        Map<String, Object> hornInfo = new HashMap<>();
        // Only these two feature-config values are recorded.
        hornInfo.put("evaUpdateTimeInterval", MRNFeatureHornConfig.getEvaUpdateTimeInterval());
        hornInfo.put("createPrepareBridgeDelay", MRNFeatureHornConfig.getCreatePrepareBridgeDelay());
        return hornInfo;
    }

    private Map<String, Object> getStorageInfo() {
        Map<String, Object> storageInfo = new HashMap<>();
        // Each channel maps to its stored entries as JSON, or null when the read failed.
        for (String channel : sStorageChannels) {
            storageInfo.put(channel, getCIPSInfo(channel));
        }

        try {
            // Reads TitansStoreUtils' static mMemoryCache by reflection (null receiver for a
            // static field) and switches accessibility back off after a successful read; a missing
            // or inaccessible field is reported and knb_memory is left out.
            Field field = TitansStoreUtils.class.getDeclaredField("mMemoryCache");
            field.setAccessible(true);
            Map<String, Object> memoryCache = (HashMap<String, Object>) field.get(null);
            field.setAccessible(false);
            storageInfo.put("knb_memory", convertMap(memoryCache));
        } catch (NoSuchFieldException e) {
            onError(e);
        } catch (IllegalAccessException e) {
            onError(e);
        }
        return storageInfo;
    }

    private JSONObject getCIPSInfo(String channel) {
        // Null or empty channel names give null.
        if (TextUtils.isEmpty(channel)) {
            return null;
        }

        try {
            // Any failure opening or reading the channel is reported and gives null.
            return convertMap(CIPStorageCenter.instance(getContext(), channel).getAll());
        } catch (Throwable throwable) {
            onError(throwable);
        }
        return null;
    }

    private Map<String, Object> getCityInfo() {
        Map<String, Object> cityInfo = new HashMap<>();
        // Looks up names for both the located and the selected city id; a lookup returning null
        // stores null for that key.
        GeoService cityProvider = CityProvider.instance(getContext());
        CityBean locationCity = cityProvider.getCity(cityProvider.getLocationCityID());
        cityInfo.put("locationCity", locationCity != null ? locationCity.cityName : null);
        CityBean selectedCity = cityProvider.getCity(cityProvider.getSelectedCityID());
        cityInfo.put("selectedCity", selectedCity != null ? selectedCity.cityName : null);
        return cityInfo;
    }

    private List<Object> getDependencies() {
        List<Object> dependencies = new LinkedList<>();
        for (String libraryName : sDependentLibraries) {
            // A library whose BuildConfig is absent adds a null element, so the list keeps one
            // entry per name, in order.
            dependencies.add(convertMap(getLibraryInfo(libraryName)));
        }
        return dependencies;
    }

    private Map<String, Object> getLibraryInfo(String libraryName) {
        try {
            // Class name is the package plus .BuildConfig; a missing class is reported and gives
            // null.
            Class<?> clazz = Class.forName(libraryName + ".BuildConfig");
            return ReflectUtil.getAllFieldsValue(clazz, null);
        } catch (ClassNotFoundException e) {
            onError(e);
            return null;
        }
    }

    /**
     * Builds one PageRouter record: class name and action, the intent data when present, the MRN
     * URL for MRNBaseActivity instances and bundle, component and launch options for IMRNScene
     * ones. A null activity gives an empty object.
     */
    private JSONObject getBaseInfoFromActivity(Activity activity, String action) {
        JSONObject info = new JSONObject();

        if (activity == null) {
            return info;
        }

        try {
            info.putOpt("name", activity.getClass().getCanonicalName());
            info.putOpt("action", action);

            Intent intent = activity.getIntent();
            if (intent != null) {
                info.putOpt("uri", intent.getData());
            }


            if (activity instanceof MRNBaseActivity) {
                MRNSceneCompatDelegate delegate = ((MRNBaseActivity) activity).getMRNDelegate();
                if (delegate != null) {
                    MRNURL mrnurl = delegate.getMRNURL();
                    if (mrnurl != null) {
                        Uri uri = mrnurl.getUri();
                        if (uri != null) {
                            info.putOpt("mrnUri", uri.toString());
                        }
                    }
                }
            }


            if (activity instanceof IMRNScene) {
                IMRNScene mrnScene = (IMRNScene) activity;
                info.put("mrnBundleName", mrnScene.getJSBundleName());
                info.put("mrnComponentName", mrnScene.getMainComponentName());
                Bundle launchOptions = mrnScene.getLaunchOptions();
                if (launchOptions != null) {
                    info.put("mrnLaunchOptions", ConversionUtil.fromBundle(launchOptions));
                }
            }

        } catch (JSONException e) {
            onError(e);
        }

        return info;
    }

    /**
     * Null passes through so putOpt drops the key; otherwise the raw map is wrapped as a
     * JSONObject.
     */
    private static JSONObject convertMap(Map map) {
        if (map == null) {
            return null;
        }
        return new JSONObject(map);
    }

    @Override
    protected void onActivityStarted(Activity activity) {
        // Overrides the base hook without calling super, so start events do not update the current
        // activity here; each start appends a record with action start.
        JSONObject info = getBaseInfoFromActivity(activity, "start");
        mActivityLifeCycleInfo.add(info);
    }

    @Override
    protected void onActivityStopped(Activity activity) {
        // Each stop appends a record with action stop, so the list alternates per activity as
        // events arrive.
        JSONObject info = getBaseInfoFromActivity(activity, "stop");
        mActivityLifeCycleInfo.add(info);
    }

    @Override
    protected void onRegisterActivityLifecycleCallbacks() {
        // Runs only after registration in onStart, so the list exists before the hooks add to it.
        mActivityLifeCycleInfo = new LinkedList<>();
    }

    @Override
    protected boolean needMonitorActivityLifecycle() {
        // Turns on monitoring so onStart registers the callbacks when the context yields an
        // Application.
        return true;
    }
}
