/*
 * Lazily builds one shared location manager whose loaders all come from a single
 * LocationLoaderFactory wrapped around a master locator. registerListener starts a keyed loader
 * and keeps it, with its listener, in two maps under the same key, so unRegisterListener can later
 * stop it. startLocation starts a one-off loader that is kept in neither map. All loader work is
 * posted through UIThreadUtil.runOnUiThread, and each loader result is handed straight to the
 * caller's ILocationListener.
 */
package com.meituan.doraemon.location;

import android.location.Location;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.mrn.utils.UIThreadUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.process.MCProcessManager;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.waimai.metrics.annotation.SkipInstrumentation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class MCLocationManager {

    /**
     * Published through double-checked locking in getInstance; volatile keeps other threads from
     * seeing a partly built manager.
     */
    private static volatile MCLocationManager instance;
    private LocationLoaderFactory loaderFactory;
    /**
     * Loaders started by registerListener, by key. mLocationListeners must hold the matching
     * listener under the same key for unRegisterListener to act. ConcurrentHashMap rejects null
     * keys and values, and the empty-key check in each method keeps null keys out.
     */
    private Map<String, Loader> mLocationServices = new ConcurrentHashMap<>();
    private Map<String, Loader.OnLoadCompleteListener> mLocationListeners = new ConcurrentHashMap<>();

    static {
        b.a("4e2aa4392f1ac3f8e1994fb9eefc8230");
    }

    /**
     * Builds the network call factory and the master locator once. The locator gets the app
     * context, the auth key from MCEnviroment, and 0 or 1 as its last argument depending on
     * whether this is the main process.
     */
    public MCLocationManager() {
        Ok3NvCallFactory ok3NvCallFactory = Ok3NvCallFactory.create(provideOkHttpClient(), provideNVNetworkService());
        ok3NvCallFactory.setUseNVNetwork(true);
        // Defaults to true, so a RemoteException while asking MCProcessManager leaves the
        // main-process setting in place.
        boolean isMainProcess = true;
        try {
            isMainProcess = MCProcessManager.isMainProcess(MCEnviroment.getAppContext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        MasterLocator masterLocator = new MasterLocatorFactoryImpl().createMasterLocator(MCEnviroment.getAppContext(),
                ok3NvCallFactory, MCEnviroment.getLocationAuthKey(), 0, isMainProcess ? 0 : 1);
        loaderFactory = new LocationLoaderFactoryImpl(masterLocator);

    }

    private OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }

    @SkipInstrumentation
    private NVNetworkService provideNVNetworkService() {
        return new NVDefaultNetworkService.Builder(MCEnviroment.getAppContext()).build();
    }

    public static MCLocationManager getInstance() {
        if (instance == null) {
            synchronized (MCLocationManager.class) {
                if (instance == null) {
                    instance = new MCLocationManager();
                }
            }

        }
        return instance;
    }

    /**
     * Does nothing for an empty or null key or a null listener. Otherwise it starts a new
     * instant-strategy loader for the key and only then swaps it into both maps. If the key was
     * already registered, the replaced loader is stopped and its listener detached, so one key
     * does not keep two loaders.
     */
    public void registerListener(final String key, final ILocationListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loader<Location> locationLoader = loaderFactory.createLocationLoader(MCEnviroment.getAppContext(), LocationLoaderFactory.LoadStrategy.instant);
                Loader.OnLoadCompleteListener<Location> locationListener = new Loader.OnLoadCompleteListener<Location>() {
                    @Override
                    public void onLoadComplete(@NonNull Loader<Location> loader, @Nullable Location data) {
                        listener.onChange(data);
                    }
                };
                // Id 0 is passed for every loader; the listener ignores the loader argument and
                // forwards the data, which may be null, to the caller.
                locationLoader.registerListener(0, locationListener);
                locationLoader.startLoading();

                // Map.put returns the previous entry, so re-registering a key hands back the old
                // loader and listener for cleanup below.
                Loader oldLoader = mLocationServices.put(key, locationLoader);
                Loader.OnLoadCompleteListener oldListener = mLocationListeners.put(key, locationListener);
                if (oldLoader != null) {
                    oldLoader.stopLoading();
                    if (oldListener != null) {
                        oldLoader.unregisterListener(oldListener);
                    }
                }
            }
        });
    }

    public void unRegisterListener(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loader loader = mLocationServices.get(key);
                if (loader == null) {
                    return;
                }
                // Both map entries are needed; if either is missing for the key, nothing is
                // stopped or removed.
                if (mLocationListeners.get(key) == null) {
                    return;
                }
                // The loader is stopped and its listener detached before both entries are dropped
                // from the maps.
                loader.stopLoading();
                loader.unregisterListener(mLocationListeners.get(key));
                mLocationListeners.remove(key);
                mLocationServices.remove(key);
            }
        });
    }

    public void startLocation(ILocationListener listener) {
        // Defaults to no cache and a timeout of 60 * 1000 = 60000.
        startLocation(false, 60 * 1000, listener);
    }

    /**
     * One-shot request: the loader is not stored, so unRegisterListener cannot stop it. A timeout
     * of 0 or less leaves locationTimeout unset; 60000 is stored as the string "60000".
     * enableCache true selects the useCache strategy, and false selects normal.
     */
    public void startLocation(final boolean enableCache, final int timeout, final ILocationListener listener) {
        if (listener == null) {
            return;
        }
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadConfigImpl loadConfig = new LoadConfigImpl();
                if (timeout > 0) {
                    loadConfig.set("locationTimeout", String.valueOf(timeout));
                }
                LocationLoaderFactory.LoadStrategy strategy = enableCache? LocationLoaderFactory.LoadStrategy.useCache :
                        LocationLoaderFactory.LoadStrategy.normal;
                Loader<Location> locationLoader = loaderFactory.createLocationLoader(MCEnviroment.getAppContext(), strategy, loadConfig);
                Loader.OnLoadCompleteListener<Location> locationListener = new Loader.OnLoadCompleteListener<Location>() {
                    @Override
                    public void onLoadComplete(@NonNull Loader<Location> loader, @Nullable Location data) {
                        listener.onChange(data);
                    }
                };
                locationLoader.registerListener(0, locationListener);
                locationLoader.startLoading();
            }
        });
    }
}
