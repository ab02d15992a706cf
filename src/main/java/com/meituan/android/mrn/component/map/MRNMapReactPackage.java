/*
 * Registers the map native module and the map and overlay view managers with React Native, handing
 * the module and each map view manager one shared MRNMapExtraProvider. That provider is either
 * passed in or a default that looks up style and location source by business tag in the deprecated
 * provider lists. The default reads those lists on each call, so they can be supplied through a
 * constructor or a setter at any point before use. Static helpers send log and exception reports
 * to a carrier reporter and switch permanently to network logging once a carrier call throws. The
 * replaceable IMRNMapLogReporterAdapter wraps this fallback.
 */
package com.meituan.android.mrn.component.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.NetworkLog;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNHeatMapOverlayManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapCalloutManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapCircleManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapMarkerContentManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapMarkerViewManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapPolygonManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapPolylineViewManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapPolylineViewV2Manager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNGaoDe2DMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNGaoDeMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNGaoDeTextureMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTBaiduMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTBaiduTextureMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTGaoDeMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTGaoDeTextureMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTTencentMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTTencentTextureMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNTencentINMTMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNTencentINMTTextureMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNTencentMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNTencentTextureMapViewManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.interfaces.MapReadyRegistry;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.carrier.CarrierReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MRNMapReactPackage implements ReactPackage {

    public MRNMapReactPackage() {
    }

    /**
     * Field initializers run before this body, so the given provider replaces the default one; a
     * null argument leaves the field null instead of restoring the default.
     */
    public MRNMapReactPackage(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    /**
     * Only the location list is filled; style lookup in the default provider finds nothing until
     * setMapStyleProviders is called.
     */
    @Deprecated
    public MRNMapReactPackage(List<LocationSourceProvider> locationSourceProviders) {
        this.mLocationSourceProviders = locationSourceProviders;
    }

    /**
     * Default provider used when none is passed in; it reads mMapStyleProviders and
     * mLocationSourceProviders at call time, so lists set after construction still take effect.
     */
    private MRNMapExtraProvider mrnMapExtraProvider = new MRNMapExtraProvider() {

        @Override
        public void updateCustomMapStyle(String type, Context context, QcsMap qcsMap) {
            // With no style providers registered, nothing is applied and the call simply returns.
            if (mMapStyleProviders == null) {
                return;
            }
            for (MapStyleProvider provider :
                    mMapStyleProviders) {
                if (provider == null) {
                    continue;
                }
                // TextUtils.equals treats two nulls as equal, so a provider whose tag is null
                // matches a null type; the first match wins and later providers with the same tag
                // are never reached.
                if (TextUtils.equals(provider.getBusinessTagName(), type)) {
                    provider.setCustomMapStyle(context, qcsMap);
                    return;
                }
            }
        }

        @Override
        public File getCacheDir() {
            // The default offers no cache directory, so callers always get null here.
            return null;
        }

        @Override
        public MapReadyRegistry getLocationSource(String type) {
            // Null is returned both for a missing list and for no matching tag, e.g. type "a"
            // against providers tagged "b" and null yields null.
            if (mLocationSourceProviders == null) {
                return null;
            }
            for (LocationSourceProvider provider :
                    mLocationSourceProviders) {
                if (provider == null) {
                    continue;
                }
                // The first provider whose tag equals type supplies the source; duplicates later
                // in the list are ignored.
                if (TextUtils.equals(provider.getBusinessTagName(), type)) {
                    return provider.getLocationSource();
                }
            }
            return null;
        }
    };

    private List<MapStyleProvider> mMapStyleProviders;

    private List<LocationSourceProvider> mLocationSourceProviders;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        // The module gets the same provider instance as the map view managers, so both see the
        // same style and location lookups.
        nativeModules.add(new MRNMapModule(reactApplicationContext, mrnMapExtraProvider));
        return nativeModules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        List<ViewManager> viewManagerList = new ArrayList<>();
        //以下Map组件是地图组件MRNMap的插入点，有新增地图组件时可以参考此处进行插入
        viewManagerList.add(new MRNGaoDeMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNGaoDeTextureMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNMTGaoDeMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNMTGaoDeTextureMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNMTTencentMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNMTTencentTextureMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNTencentMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNTencentTextureMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNTencentINMTMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNTencentINMTTextureMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNMTBaiduMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNMTBaiduTextureMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNGaoDe2DMapViewManager(mrnMapExtraProvider));
        viewManagerList.add(new MRNMapMarkerViewManager());
        viewManagerList.add(new MRNMapPolylineViewManager());
        viewManagerList.add(new MRNMapPolygonManager());
        viewManagerList.add(new MRNMapCalloutManager());
        viewManagerList.add(new MRNMapMarkerContentManager());
        viewManagerList.add(new MRNMapCircleManager());
        viewManagerList.add(new MRNMapPolylineViewV2Manager());
        viewManagerList.add(new MRNHeatMapOverlayManager());

        return viewManagerList;
    }

    static {
        PaladinResources.register("");
    }

    /**
     * Public static flags shared by the whole process rather than by one package instance;
     * setDebug sets both together.
     */
    public static boolean isDebug = false;

    public static boolean throwException = false;

    /**
     * Starts true and flips to false on the first Throwable from CarrierReporter; nothing sets it
     * back, so after one failure carrier reporting is skipped for the rest of the process.
     */
    private static boolean hasCarrier = true;

    public static void carrierLog(String tag, String logInfo, String bizCode) {
        if (hasCarrier) {
            try {
                CarrierReporter.report(tag, logInfo, bizCode, true);
            } catch (Throwable throwable) {
                hasCarrier = false;
            }
        }
    }

    /**
     * The stack trace travels as JSON in the third argument, with tag fixed to "exception" and
     * type set to bizCode, e.g. bizCode "B1" gives
     * {"tag":"exception","type":"B1","msg":"<trace>"}; any Throwable while building or sending it
     * also disables carrier reporting.
     */
    public static void carrierLog(String tag, String logInfo, Throwable throwable, String bizCode) {
        if (hasCarrier) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tag", "exception");
                jsonObject.put("type", bizCode);
                jsonObject.put("msg", Log.getStackTraceString(throwable));
                CarrierReporter.report(tag, logInfo, jsonObject.toString(), true);
            } catch (Throwable ignored) {
                hasCarrier = false;
            }
        }
    }


    /**
     * Same one-way switch as hasCarrier, applied to NetworkLog writes.
     */
    private static boolean hasLogan = true;

    public static void loganLog(String tag, String logInfo, String bizCode) {
        if (hasLogan) {
            try {
                // Tag, text and code are joined with no separator, e.g. "Map", "ready", "01" is
                // written as "Mapready01".
                NetworkLog.write(tag + logInfo + bizCode, 3);
            } catch (Throwable throwable) {
                hasLogan = false;
            }
        }
    }

    /**
     * Writes the throwable's stack trace through NetworkLog; a failure here turns off NetworkLog
     * writes for the process.
     */
    public static void loganLog(String tag, String logInfo, Throwable throwable, String bizCode) {
        if (hasLogan) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("[").append(tag).append("]");
                builder.append("[").append(logInfo).append("]");
                builder.append("[").append(bizCode).append("]");
                NetworkLog.write(
                        Log.getStackTraceString(throwable), 3);
            } catch (Throwable ignored) {
                hasLogan = false;
            }
        }
    }

    /**
     * The second argument goes to throwException and the first to isDebug.
     */
    public static void setDebug(boolean debug, boolean shouThrowException) {
        isDebug = debug;
        throwException = shouThrowException;
    }

    /**
     * Default adapter, used until setLogReporter installs another one; it tries the carrier first
     * and NetworkLog only as a fallback.
     */
    private static IMRNMapLogReporterAdapter logReporterAdapter = new IMRNMapLogReporterAdapter() {
        @Override
        public void log(String tag, String logInfo, String bizCode) {
            carrierLog(tag, logInfo, bizCode);
            // carrierLog flips the flag before returning, so the very call whose carrier report
            // throws is still written to NetworkLog. E.g. the first call fails, hasCarrier becomes
            // false, the same message goes to loganLog, and every later call goes straight to
            // NetworkLog.
            if (!hasCarrier) {
                loganLog(tag, logInfo, bizCode);
            }

        }

        @Override
        public void log(String tag, String logInfo, Throwable throwable, String bizCode) {
            carrierLog(tag, logInfo, throwable, bizCode);
            if (!hasCarrier) {
                loganLog(tag, logInfo, throwable, bizCode);
            }
        }

        // The default adapter does nothing with numeric parameters; a custom adapter passed to
        // setLogReporter can handle them.
        @Override
        public void log(String tag, String logInfo, Map<String, Number> params) {
        }

    };

    public static void setLogReporter(IMRNMapLogReporterAdapter adapter) {
        // Null is ignored, so getLogReporter never returns null; the adapter is static and
        // replaces the reporter for every instance.
        if (adapter != null) {
            logReporterAdapter = adapter;
        }
    }

    public static IMRNMapLogReporterAdapter getLogReporter() {
        return logReporterAdapter;
    }

    /**
     * Stores the caller's list itself without copying, so later changes to it are seen by the
     * default provider; it has no effect when a custom MRNMapExtraProvider was passed to the
     * constructor.
     */
    @Deprecated
    public void setMapStyleProviders(List<MapStyleProvider> mapStyleProviders) {
        this.mMapStyleProviders = mapStyleProviders;
    }

    /**
     * Same reference semantics as setMapStyleProviders; the default provider's getLocationSource
     * reads this list on each call.
     */
    @Deprecated
    public void setLocationSourceProviders(List<LocationSourceProvider> locationSourceProviders) {
        this.mLocationSourceProviders = locationSourceProviders;
    }

    /**
     * Contract for replacing the log path; the default implementation above sends the first two
     * methods to the carrier with NetworkLog as fallback.
     */
    public interface IMRNMapLogReporterAdapter {

        /**
         * 日志上报
         *
         * @param tag     模块名
         * @param logInfo 日志内容
         * @param bizCode 业务码
         */
        void log(String tag, String logInfo, String bizCode);

        /**
         * 异常上报
         *
         * @param tag       模块名
         * @param logInfo   日志内容
         * @param throwable 异常对象
         * @param bizCode   业务码
         */
        void log(String tag, String logInfo, Throwable throwable, String bizCode);

        /**
         * 日志上报
         *
         * @param tag     模块名
         * @param logInfo 日志内容
         * @param params  数值参数
         */
        void log(String tag, String logInfo, Map<String, Number> params);
    }
}
