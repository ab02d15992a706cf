package com.meituan.qcs.android.map.business;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.MapLogReporter;
import com.meituan.qcs.android.map.interfaces.Circle2;
import com.meituan.qcs.android.map.interfaces.Marker2;
import com.meituan.qcs.android.map.interfaces.Overlay;
import com.meituan.qcs.android.map.interfaces.Polygon2;
import com.meituan.qcs.android.map.interfaces.Polyline2;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.interfaces.Route;

import org.json.JSONObject;

/**
 * Map log record helper class
 */
public class MapLogger {

    static {
        com.meituan.android.paladin.b.a("e10818a86a3d8a344d15092084e43785");
    }

    /**
     * Single background thread for all posted records. It is created lazily and torn down only by
     * setLogEnabled.
     */
    private static HandlerThread logThread;

    /**
     * Non-null only while logThread is running. Every posting method returns early when it is
     * null, so calls made before the thread exists are dropped, not queued.
     */
    private static Handler logHandler;

    private static boolean enabled = true;

    /**
     * Synchronized on the class so concurrent toggles cannot create two threads. Enabling again
     * while the thread runs keeps the existing thread and handler.
     */
    @SuppressWarnings({"WeakerAccess", "SynchronizeOnNonFinalField"})
    public static synchronized void setLogEnabled(boolean enabled) {
        try {
            MapLogger.enabled = enabled;
            if (MapLogger.enabled) {
                if (logThread == null) {
                    logThread = new HandlerThread("qcs_map_api_log");
                    logThread.start();
                    // getLooper waits until the started thread has its looper ready, so the
                    // handler is always bound to a live looper here.
                    logHandler = new Handler(logThread.getLooper());
                }
            } else {
                // Cleared before the thread quits, so posting methods that check it afterwards
                // return early.
                logHandler = null;
                if (logThread != null) {
                    // quit() discards records still queued on the looper, so disabling drops
                    // pending records instead of flushing them.
                    logThread.quit();
                    logThread = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while starting or stopping the thread leaves logging switched off.
            MapLogger.enabled = false;
        }
    }

    /**
     * Zero until recordStartTime runs; in that case the logged time is the whole time since boot.
     */
    private static long startTime = 0;

    public static void recordStartTime() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // differences logged later never go negative from clock adjustments.
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Process-wide, not per map: only the first load that is reported without an exception carries
     * isFirst=true.
     */
    private static boolean firstMapLoad = true;

    /**
     * Map onMapLoad callback time
     *
     * @param provider map provider
     * @param platform platform type
     */
    @SuppressWarnings("unused")
    public static void logMapLoad(int provider, AbstractMapView.Platform platform) {
        // Runs synchronously on the caller's thread and checks neither enabled nor logHandler. The
        // provider is logged as given, without toProviderCode.
        try {
            JSONObject jsonObject = buildLogObject(provider, platform);
            jsonObject.put("tag", "mapLoad");
            jsonObject.put("isFirst", firstMapLoad);
            // Milliseconds since recordStartTime; for example, start at 120000 and load at 121500
            // gives 1500.
            jsonObject.put("time", SystemClock.elapsedRealtime() - startTime);
            logLbsEvent("map_time", jsonObject.toString());
            logEmpty("map_time", jsonObject.toString());
            // Reached only when nothing above threw, so a failed report leaves the next load still
            // marked as first.
            firstMapLoad = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same process-wide first-only rule as firstMapLoad.
     */
    private static boolean firstLayout = true;

    /**
     * Map onLayout triggers time
     *
     * @param textureMap textureMap or not
     * @param provider   map provider
     * @param platform   platform type
     */
    @SuppressWarnings("unused")
    public static void logMapLayout(boolean textureMap, int provider, AbstractMapView.Platform platform) {
        // Synchronous like logMapLoad, but provider here is a vendor flag converted through
        // toProviderCode; for example, flag 3 is logged as 10.
        try {
            JSONObject jsonObject = buildLogObject(toProviderCode(provider), platform);
            jsonObject.put("tag", "mapLayout");
            jsonObject.put("isFirst", firstLayout);
            jsonObject.put("isTextureMap", textureMap);
            jsonObject.put("time", SystemClock.elapsedRealtime() - startTime);
            logLbsEvent("map_time", jsonObject.toString());
            logEmpty("map_time", jsonObject.toString());
            // Cleared only after a report that did not throw, as in logMapLoad.
            firstLayout = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log using map provider's flag
     *
     * @param textureMap         textureMap or not
     * @param providerVendorFlag Map provider flag
     * @param platform           Platform type
     */
    @SuppressWarnings("unused")
    public static void logMapNewByFlag(boolean textureMap, int providerVendorFlag, AbstractMapView.Platform platform) {
        // Only the provider is converted. The argument order differs from logMapNew, which takes
        // the provider first.
        logMapNew(toProviderCode(providerVendorFlag), textureMap, platform);
    }

    /**
     * Log create map info.
     *
     * @param provider   Map provider. @see #logMapNewByFlag
     * @param textureMap textureMap or not
     * @param platform   Platform type
     */
    @SuppressWarnings("unused")
    public static void logMapNew(final int provider, final boolean textureMap, final AbstractMapView.Platform platform) {
        // Every posting method follows this pattern. Both checks run on the caller's thread and
        // the JSON is built on the log thread, so nothing is logged while disabled or before the
        // thread exists.
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        // Arguments are captured as finals and read when the runnable runs on the log thread, in
        // the order the calls were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "mapNew");
                    jsonObject.put("isTextureMap", textureMap);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Map Marker operations
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void logAddMarker(final int provider, final QcsMap map) {
        // getPlatform runs on the caller's thread before any check, so a null map throws here even
        // while logging is disabled.
        logAddMarker(provider, map, map.getPlatform());
    }

    /**
     * Map Marker operations
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logAddMarker(final int provider, final QcsMap map, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "addMarker");
                    // The map object is stored as is; when serialized, its toString text is
                    // written. That happens on the log thread, so it reflects the map's state at
                    // that moment rather than at the call.
                    jsonObject.put("map", map);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Logs the given marker itself under the key marker. There is no overload that derives the
     * platform, so callers always pass it.
     */
    public static void logRemoveMarker(final int provider, final Marker2 marker, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "removeMarker");
                    jsonObject.put("marker", marker);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same payload shape as logRemoveMarker, under the tag showInfoWindow.
     */
    public static void logShowInfoWindow(final int provider, final Marker2 marker, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "showInfoWindow");
                    jsonObject.put("marker", marker);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Interface such as Map draw line
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void logAddPolyline(final int provider, final QcsMap map) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logAddPolyline(provider, map, map.getPlatform());
    }

    /**
     * Interface such as Map draw line
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logAddPolyline(final int provider, final QcsMap map, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "addPolyline");
                    jsonObject.put("map", map);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the given object under the key polyline; callers always pass the platform.
     */
    public static void logRemovePolyline(final int provider, final Polyline2 polyline, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "removePolyline");
                    jsonObject.put("polyline", polyline);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Operations such as Map draws polygons
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void logAddPolygon(final int provider, final QcsMap map) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logAddPolygon(provider, map, map.getPlatform());
    }

    /**
     * Operations such as Map draws polygons
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logAddPolygon(final int provider, final QcsMap map, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "addPolygon");
                    jsonObject.put("map", map);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the given object under the key polygon; callers always pass the platform.
     */
    public static void logRemovePolygon(final int provider, final Polygon2 polygon, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "removePolygon");
                    jsonObject.put("polygon", polygon);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Operation of Map draws Circle (circular) area
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     */
    @SuppressWarnings("unused")
    public static void logAddCircle(final int provider, final QcsMap map) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logAddCircle(provider, map, map.getPlatform());
    }

    /**
     * Operation of Map draws Circle (circular) area
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logAddCircle(final int provider, final QcsMap map, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "addCircle");
                    jsonObject.put("map", map);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the given circle under the key circle; callers always pass the platform.
     */
    public static void logRemoveCircle(final int provider, final Circle2 circle, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "removeCircle");
                    jsonObject.put("circle", circle);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Map Draw a heat map area
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     */
    @SuppressWarnings("unused")
    public static void logAddHeatTile(final int provider, final QcsMap map) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logAddHeatTile(provider, map, map.getPlatform());
    }

    /**
     * Map Draw a heat map area
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logAddHeatTile(final int provider, final QcsMap map, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "addHeatTile");
                    jsonObject.put("map", map);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the given object under the key heatTile; callers always pass the platform.
     */
    public static void logRemoveHeatTile(final int provider, final Route heatTile, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "removeHeatTile");
                    jsonObject.put("heatTile", heatTile);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Move position
     *
     * @param provider     Map provider. @see #logMapNewByFlag
     * @param map          Map
     * @param cameraUpdate Move position model
     */
    @SuppressWarnings("unused")
    public static void logMoveCamera(final int provider, final QcsMap map, final Overlay cameraUpdate) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logMoveCamera(provider, map, cameraUpdate, map.getPlatform());
    }

    /**
     * Move position
     *
     * @param provider     Map provider. @see #logMapNewByFlag
     * @param map          Map
     * @param cameraUpdate Move position model
     * @param platform     Platform type
     */
    @SuppressWarnings("unused")
    public static void logMoveCamera(final int provider, final QcsMap map, final Overlay cameraUpdate, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "moveCamera");
                    jsonObject.put("map", map);
                    // cameraUpdate is serialized the same way as map, through its toString text on
                    // the log thread.
                    jsonObject.put("cameraUpdate", cameraUpdate);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Animated move of position
     *
     * @param provider     Map provider. @see #logMapNewByFlag
     * @param map          Map
     * @param cameraUpdate Move position model
     */
    @SuppressWarnings("unused")
    public static void logAnimateCamera(final int provider, final QcsMap map, final Overlay cameraUpdate) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logAnimateCamera(provider, map, cameraUpdate, map.getPlatform());
    }

    /**
     * Animated move of position
     *
     * @param provider     Map provider. @see #logMapNewByFlag
     * @param map          Map
     * @param cameraUpdate Move position model
     * @param platform     Platform type
     */
    @SuppressWarnings("unused")
    public static void logAnimateCamera(final int provider, final QcsMap map, final Overlay cameraUpdate, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "animateCamera");
                    jsonObject.put("map", map);
                    jsonObject.put("cameraUpdate", cameraUpdate);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Map traffic layer switch
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param enable   enableOrNot
     */
    @SuppressWarnings("unused")
    public static void logSetTrafficEnabled(final int provider, final QcsMap map, final boolean enable) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logSetTrafficEnabled(provider, map, enable, map.getPlatform());
    }

    /**
     * Map traffic layer switch
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param enable   enableOrNot
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logSetTrafficEnabled(final int provider, final QcsMap map, final boolean enable, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "setTrafficEnabled");
                    jsonObject.put("map", map);
                    jsonObject.put("enable", enable);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Map loads custom style information
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param path     style file path
     */
    @SuppressWarnings("unused")
    public static void logSetCustomMapStylePath(final int provider, final QcsMap map, final String path) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logSetCustomMapStylePath(provider, map, path, map.getPlatform());
    }

    /**
     * Map loads custom style information
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param path     style file path
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logSetCustomMapStylePath(final int provider, final QcsMap map, final String path, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "setCustomMapStylePath");
                    jsonObject.put("map", map);
                    // With org.json, putting a null value removes the key, so a null path leaves
                    // no path entry in the record.
                    jsonObject.put("path", path);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Map Custom style switch
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param enable   Custom style enableOrNot
     */
    @SuppressWarnings("unused")
    public static void logSetMapCustomEnabled(final int provider, final QcsMap map, final boolean enable) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logSetMapCustomEnabled(provider, map, enable, map.getPlatform());
    }

    /**
     * Map Custom style switch
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param enable   Custom style enableOrNot
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logSetMapCustomEnabled(final int provider, final QcsMap map, final boolean enable, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    // The tag is setMapCustomEnable, which differs from the method name.
                    jsonObject.put("tag", "setMapCustomEnable");
                    jsonObject.put("map", map);
                    jsonObject.put("enable", enable);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Map Location switch
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param enable   enableOrNot
     */
    @SuppressWarnings("unused")
    public static void logSetMyLocationEnabled(final int provider, final QcsMap map, final boolean enable) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logSetMyLocationEnabled(provider, map, enable, map.getPlatform());
    }

    /**
     * Map Location switch
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param enable   enableOrNot
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logSetMyLocationEnabled(final int provider, final QcsMap map, final boolean enable, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "setMyLocationEnabled");
                    jsonObject.put("map", map);
                    jsonObject.put("enable", enable);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Map clear
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     */
    @SuppressWarnings("unused")
    public static void logClear(final int provider, final QcsMap map) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logClear(provider, map, map.getPlatform());
    }

    /**
     * Map clear
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param platform Platform type
     */
    @SuppressWarnings("unused")
    public static void logClear(final int provider, final QcsMap map, final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "clear");
                    jsonObject.put("map", map);
                    logLbsEvent("map_api", jsonObject.toString());
                    logEmpty("map_api", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Map show error
     *
     * @param textureMap         textureMap or not
     * @param providerVendorFlag Map provider flag
     * @param type               Error Type
     * @param platform           Platform type
     */
    @SuppressWarnings("unused")
    public static void logMapShowException(boolean textureMap, int providerVendorFlag, int type,
                                           AbstractMapView.Platform platform) {
        // The overload is picked by argument order. This one takes (boolean, int, int, Platform)
        // with a vendor flag and converts it; the other takes (int, boolean, int, Platform) with a
        // provider code used as is.
        logMapShowException(toProviderCode(providerVendorFlag), textureMap, type, platform);
    }

    /**
     * Map show error
     *
     * @param provider   map provider
     * @param textureMap textureMap or not
     * @param type       Error Type
     * @param platform   Platform type
     */
    @SuppressWarnings({"JavadocReference", "unused"})
    public static void logMapShowException(final int provider, final boolean textureMap, final int type,
                                           final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "mapShowException");
                    jsonObject.put("isTextureMap", textureMap);
                    jsonObject.put("type", type);
                    // Exception records use the map_exception tag, API calls use map_api and
                    // timings use map_time.
                    logLbsEvent("map_exception", jsonObject.toString());
                    logEmpty("map_exception", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Exception in Marker operation
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void logMarkerAddException(final int provider, final QcsMap map, final int type) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logMarkerAddException(provider, map, type, map.getPlatform());
    }

    /**
     * Exception in Marker operation
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     * @param platform Platform type
     */
    @SuppressWarnings({"unused", "JavadocReference"})
    public static void logMarkerAddException(final int provider, final QcsMap map, final int type,
                                             final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "markerAddException");
                    jsonObject.put("map", map);
                    jsonObject.put("type", type);
                    logLbsEvent("map_exception", jsonObject.toString());
                    logEmpty("map_exception", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Exception in interfaces such as Map draw line
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void logPolylineAddException(final int provider, final QcsMap map, final int type) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logPolylineAddException(provider, map, type, map.getPlatform());
    }

    /**
     * Exception in interfaces such as Map draw line
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     * @param platform Platform type
     */
    @SuppressWarnings({"unused", "JavadocReference"})
    public static void logPolylineAddException(final int provider, final QcsMap map, final int type,
                                               final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "polylineAddException");
                    jsonObject.put("map", map);
                    jsonObject.put("type", type);
                    logLbsEvent("map_exception", jsonObject.toString());
                    logEmpty("map_exception", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Exception in Operations such as Map draws polygons
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void logPolygonAddException(final int provider, final QcsMap map, final int type) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logPolygonAddException(provider, map, type, map.getPlatform());
    }

    /**
     * Exception in Operations such as Map draws polygons
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     * @param platform Platform type
     */
    @SuppressWarnings({"unused", "JavadocReference"})
    public static void logPolygonAddException(final int provider, final QcsMap map, final int type,
                                              final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "polygonAddException");
                    jsonObject.put("map", map);
                    jsonObject.put("type", type);
                    logLbsEvent("map_exception", jsonObject.toString());
                    logEmpty("map_exception", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Anomaly in Operation of Map draws Circle (circular) area
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void logCircleAddException(final int provider, final QcsMap map, final int type) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logCircleAddException(provider, map, type, map.getPlatform());
    }

    /**
     * Anomaly in Operation of Map draws Circle (circular) area
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     * @param platform Platform type
     */
    @SuppressWarnings({"unused", "JavadocReference"})
    public static void logCircleAddException(final int provider, final QcsMap map, final int type,
                                             final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "circleAddException");
                    jsonObject.put("map", map);
                    jsonObject.put("type", type);
                    logLbsEvent("map_exception", jsonObject.toString());
                    logEmpty("map_exception", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Map Draw the exception in the heat map area
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void logHeatTileAddException(final int provider, final QcsMap map, final int type) {
        // A null map throws here even while disabled, as getPlatform runs before any check.
        logHeatTileAddException(provider, map, type, map.getPlatform());
    }

    /**
     * Map Draw the exception in the heat map area
     *
     * @param provider Map provider. @see #logMapNewByFlag
     * @param map      Map
     * @param type     Type of exception
     * @param platform Platform type
     */
    @SuppressWarnings({"unused", "JavadocReference"})
    public static void logHeatTileAddException(final int provider, final QcsMap map, final int type,
                                               final AbstractMapView.Platform platform) {
        if (!enabled) {
            return;
        }
        final Handler handler = logHandler;
        if (handler == null) {
            // logger not initialised
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = buildLogObject(provider, platform);
                    jsonObject.put("tag", "heatTileAddException");
                    jsonObject.put("map", map);
                    jsonObject.put("type", type);
                    logLbsEvent("map_exception", jsonObject.toString());
                    logEmpty("map_exception", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * log lbs event
     *
     * @param tag   tag
     * @param value message
     */
    public static void logLbsEvent(final String tag, final String value) {
        // Re-applies the current flag under the class lock. While enabled, this starts the log
        // thread on first use. So when setLogEnabled was never called, the first logMapLoad or
        // logMapLayout call is what lets later posted records through.
        setLogEnabled(enabled);
        // TextUtils.isEmpty is true for both null and "". The loggers here always pass at least
        // "{}", so only direct callers can hit this.
        if (TextUtils.isEmpty(value)) {
            // empty message, skip
            return;
        }
        // Every record is sent under the category lbs_map. The tag separates map_time, map_api and
        // map_exception.
        MapLogReporter.getInstance().log("lbs_map", tag, value);
    }

    /**
     * Does nothing.
     *
     * @param tag   tag
     * @param value message
     */
    public static void logEmpty(final String tag, final String value) {
    }

    /**
     * Get {@link AbstractMapView.Platform} name for monitor
     *
     * @param platform Platform type
     * @return platform name
     */
    private static String platformName(final AbstractMapView.Platform platform) {
        // A switch on a null enum throws NullPointerException, which buildLogObject catches. Any
        // constant not listed here is reported as native.
        switch (platform) {
            case MRN:
                return "mrn";
            case NATIVE:
                return "native";
            case FLUTTER:
                return "flutter";
            default:
                return "native";
        }
    }

    /**
     * Create base log object.
     *
     * @param provider map provider
     * @param platform platform
     * @return log object, with platform, provider, sdk  version
     */
    private static JSONObject buildLogObject(int provider, AbstractMapView.Platform platform) {
        JSONObject jsonObject = new JSONObject();
        // If platformName throws, for example on a null platform, the keys after it are skipped.
        // The object then comes back without platform, sdkVersion or provider, and callers still
        // add their own keys to it.
        try {
            jsonObject.put("platform", platformName(platform));
            jsonObject.put("sdkVersion", "2.0");
            jsonObject.put("provider", provider);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Convert provider vendor flag to provider code.
     *
     * @param vendorFlag provider vendor flag
     * @return provider code
     */
    private static int toProviderCode(int vendorFlag) {
        // Flags 1 to 9 map to fixed codes: 1 stays 1, 3 becomes 10, 5 becomes 22 and 9 becomes 30.
        // Any other flag, including 0 and negatives, becomes 0, so an unknown flag and flag 0 log
        // the same code.
        switch (vendorFlag) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 10;
            case 4:
                return 11;
            case 5:
                return 22;
            case 6:
                return 20;
            case 7:
                return 12;
            case 8:
                return 13;
            case 9:
                return 30;
            default:
                return 0;
        }
    }
}
