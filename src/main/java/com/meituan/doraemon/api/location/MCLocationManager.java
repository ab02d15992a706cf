/*
 * Gives callers device locations through Android support Loaders built by two location loader
 * factories, one for each city id type. A lazily built singleton creates both factories on one
 * shared network call factory. registerListener keeps a long-lived loader per module name in two
 * concurrent maps until unRegisterListener stops and removes it. startLocation builds a throwaway
 * loader that reports one result and then detaches its listener. All loader creation, registration
 * and teardown is posted to the UI thread, so the public methods return before any loader exists
 * and results arrive later through ILocationListener.onChange.
 */
package com.meituan.doraemon.api.location;

import com.meituan.doraemon.location.ILocationListener;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.waimai.metrics.annotation.SkipInstrumentation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class MCLocationManager {
    /**
     * Keyed by module name. Registering the same name again replaces the stored loader and
     * listener; the replaced loader is stopped and its listener detached.
     */
    private Map<String, Loader> mLocationServices = new ConcurrentHashMap<>();

    /**
     * Holds, under the same module name as mLocationServices, the listener registered on that
     * loader, so the exact instance can be detached later. The two maps are only written together,
     * inside runnables posted to the UI thread.
     */
    private Map<String, Loader.OnLoadCompleteListener> mLocationListeners = new ConcurrentHashMap<>();

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static MCLocationManager mInstance;

    /**
     * Builds loaders for the mt city id type. The dp factory below is made the same way except for
     * the fourth argument passed to createMasterLocator.
     */
    private LocationLoaderFactory loaderFactory;
    /**
     * Used by startLocation for any cityIdType other than LOCATION_TYPE_MT, including null.
     */
    private LocationLoaderFactory dpLoaderFactory;

    public static final String LOCATION_TYPE_MT = "mt";
    public static final String LOCATION_TYPE_DP = "dp";

    static {
        b.a("2ca12eb1f117f9d2a3dd9def37298413");
    }

    private MCLocationManager() {
        // One call factory, set to go through the NV network service, is shared by both master
        // locators.
        Ok3NvCallFactory callFactory = Ok3NvCallFactory.create(provideOkHttpClient(), provideNVNetworkService());
        callFactory.setUseNVNetwork(true);
        APIEnviroment enviroment = APIEnviroment.getInstance();
        int mainProcess = enviroment.isMainProcess() ? 1 : 0;
        // 最后一个参数: 非主进程时为1
        loaderFactory = new LocationLoaderFactoryImpl(new MasterLocatorFactoryImpl().createMasterLocator(enviroment.getAppContext(),
                callFactory, enviroment.getLocationAuthKey(), 1, mainProcess ^ 1));
        dpLoaderFactory = new LocationLoaderFactoryImpl(new MasterLocatorFactoryImpl().createMasterLocator(enviroment.getAppContext(),
                callFactory, enviroment.getLocationAuthKey(), 2, mainProcess ^ 1));
    }

    private OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }

    @SkipInstrumentation
    private NVDefaultNetworkService provideNVNetworkService() {
        return new NVDefaultNetworkService.Builder(APIEnviroment.getInstance().getAppContext()).build();
    }

    /**
     * Double-checked locking: only the first call runs the constructor, which reads APIEnviroment
     * at that moment; later calls return the same object without taking the lock.
     */
    public static MCLocationManager getInstance() {
        if (mInstance == null) {
            synchronized (MCLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new MCLocationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Lets callers check whether getInstance has built the manager without causing it to be built.
     */
    public static boolean isInit(){
        return mInstance != null;
    }

    /**
     * Does nothing for an empty or null module name or a null listener. Otherwise, on the UI
     * thread, it builds an instant-strategy loader whose callback forwards every completed load,
     * including a null location, to listener.onChange. The loader keeps running until
     * unRegisterListener is called or a new registration is made under the same name.
     */
    public void registerListener(final String moduleName, final ILocationListener listener) {
        if (TextUtils.isEmpty(moduleName) || listener == null) {
            return;
        }
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loader<Location> loader = loaderFactory.createLocationLoader(APIEnviroment.getInstance().getAppContext(),
                        LocationLoaderFactory.LoadStrategy.instant);
                Loader.OnLoadCompleteListener loadListener = new Loader.OnLoadCompleteListener<Location>() {
                    @Override
                    public void onLoadComplete(@NonNull final Loader<Location> loader, @Nullable final Location result) {
                        listener.onChange(result);
                    }
                };
                loader.registerListener(0, loadListener);
                loader.startLoading();
                // put returns the previous entry, so the old loader and listener for this name are
                // obtained here with no separate lookup. The new loader is already started before
                // the old one is stopped.
                Loader oldLoader = mLocationServices.put(moduleName, loader);
                Loader.OnLoadCompleteListener oldListener = mLocationListeners.put(moduleName, loadListener);
                if (oldLoader != null) {
                    oldLoader.stopLoading();
                    if (oldListener != null) {
                        oldLoader.unregisterListener(oldListener);
                    }
                }
            }
        });
    }

    /**
     * Does nothing for an empty module name. On the UI thread, a name with no stored loader or
     * listener is ignored; otherwise the loader is stopped, its listener detached and both map
     * entries removed.
     */
    public void unRegisterListener(final String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loader loader = mLocationServices.get(moduleName);
                if (loader == null) {
                    return;
                }
                if (mLocationListeners.get(moduleName) == null) {
                    return;
                }
                loader.stopLoading();
                loader.unregisterListener(mLocationListeners.get(moduleName));
                mLocationListeners.remove(moduleName);
                mLocationServices.remove(moduleName);
            }
        });
    }

    /**
     * Uses the mt city id type, no cache, and 60000 as the locationTimeout setting.
     */
    public void startLocation(final ILocationListener listener) {
        startLocation(false, 60000, listener);
    }

    /**
     * @param useCache 是否使用缓存
     * @param timeout 溢出时间
     * @param listener 监听器
     */
    public void startLocation(final boolean useCache, final int timeout, final ILocationListener listener) {
        startLocation(LOCATION_TYPE_MT, useCache, timeout, listener);
    }

    /**
     * @param cityIdType 请求的cityId类型
     * @param useCache 是否使用缓存
     * @param timeout 溢出时间
     * @param listener 监听器
     */
    public void startLocation(final String cityIdType, final boolean useCache, final int timeout, final ILocationListener listener) {
        // A null listener means nothing is started.
        if (listener == null) {
            return;
        }
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadConfigImpl loadConfig = new LoadConfigImpl();
                // A timeout of zero or less leaves locationTimeout unset in the config.
                if (timeout > 0) {
                    loadConfig.set("locationTimeout", String.valueOf(timeout));
                }
                LocationLoaderFactory.LoadStrategy loadStrategy = LocationLoaderFactory.LoadStrategy.normal;
                if (useCache) {
                    loadStrategy = LocationLoaderFactory.LoadStrategy.useCache;
                }
                Loader<Location> locationLoader = null;
                // Only an exact "mt" picks loaderFactory; "dp", null or any other string uses
                // dpLoaderFactory.
                if (LOCATION_TYPE_MT.equals(cityIdType)) {
                    locationLoader = loaderFactory.createLocationLoader(APIEnviroment.getInstance().getAppContext(), loadStrategy, loadConfig);
                } else {
                    locationLoader = dpLoaderFactory.createLocationLoader(APIEnviroment.getInstance().getAppContext(), loadStrategy, loadConfig);
                }
                // One-shot: the listener detaches itself after its first result. Unlike a
                // registered loader, this loader is neither stored nor stopped by this class.
                Loader.OnLoadCompleteListener loadComplete = new Loader.OnLoadCompleteListener<Location>() {
                    @Override
                    public void onLoadComplete(@NonNull final Loader<Location> loader, @Nullable final Location result) {
                        listener.onChange(result);
                        // 单次调用回调结束之后要反注册
                        loader.unregisterListener(this);
                    }
                };
                locationLoader.registerListener(0, loadComplete);
                locationLoader.startLoading();
            }
        });
    }
}
