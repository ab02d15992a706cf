/*
 * Sets up the map SDK with the app context, a fixed 1, the app category id, the device UUID and a
 * map key chosen by that id. In debug builds, init failures are thrown; otherwise they are only
 * logged.
 */
package com.meituan.doraemon.sdk.media.map;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.SparseArray;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;

public class MCMap {
    /**
     * Keys are indexed by app category id, and only ids 3, 13, 14 and 22 have entries.
     */
    private static SparseArray<String> keysMap;

    static {
        b.a("4efa28e8fbbc617008ed93c3f8a790e4");
        keysMap = new SparseArray<String>();
        keysMap.put(3, "YOUR_MAP_KEY_3");
        keysMap.put(14, "YOUR_MAP_KEY_14");
        keysMap.put(22, "YOUR_MAP_KEY_22");
        keysMap.put(13, "YOUR_MAP_KEY_13");
    }

    public static void init() {
        try {
            initMap();
        } catch (RemoteException e) {
            // In debug builds the checked exception is rethrown wrapped in a RuntimeException;
            // otherwise it is only logged through MCLog.babel.
            if (APIEnviroment.getInstance().isDebug()) {
                throw new RuntimeException("MCMap.init RemoteException", e);
            }
            MCLog.babel("MCMap.init", e);
        } catch (RuntimeException e) {
            if (APIEnviroment.getInstance().isDebug()) {
                throw e;
            }
            MCLog.babel("MCMap.init RuntimeException ", e);
        }
    }

    /**
     * SparseArray.get returns null for a category id with no entry, and initMap passes that null
     * on to the SDK.
     */
    public static String getMapKey() {
        return keysMap.get(MCEnviroment.getAppCatId());
    }

    /**
     * DeadObjectException is a subclass of RemoteException, so init's first catch handles it.
     */
    private static void initMap() throws DeadObjectException {
        MapsInitializer.initMapSDK(MCEnviroment.getAppContext(), 1, MCEnviroment.getAppCatId(),
                MCEnviroment.getUUID(), getMapKey());
    }

    private static LocationSource.OnLocationChangedListener locationChangedListener;

    public static LocationSource getLocationSource() {
        return null;
    }

}
