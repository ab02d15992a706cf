package com.meituan.doraemon.modules;

import android.content.res.Resources;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ac;
import com.facebook.react.uimanager.af;
import com.facebook.react.uimanager.i;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.sankuai.meituan.mapsdk.maps.h;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.c;
import com.sankuai.meituan.mapsdk.maps.model.f;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapView;

/**
 * Map queries on views found by their integer "tag". Each lookup runs inside an execute block
 * posted through the native module, and results reach the callback from there.
 */
public class MCMapModule extends MCBaseModule {
    static {
        b.a("ae0b44ba105f16ef8a66b6969bd24639");
    }

    public MCMapModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(@NonNull String methodKey, IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        switch (methodKey) {
            case "calculateDistance":
                calculateDistance(argMap, callback);
                break;
            case "getCamera":
                getCamera(argMap, callback);
                break;
            case "getBounds":
                getBounds(argMap, callback);
                break;
            case "coordinateToScreenPoint":
                coordinateToScreenPoint(argMap, callback);
                break;
            case "screenPointToCoordinate":
                screenPointToCoordinate(argMap, callback);
                break;
            case "getMetersPerPoint":
                getMetersPerPoint(argMap, callback);
                break;
            case "getUserLocation":
                getUserLocation(argMap, callback);
                break;
            default:
                // Unknown method keys fail with 1001 and are logged.
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
        }
    }

    private void calculateDistance(IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        // Without "value" the call returns and the callback gets nothing. "value" must be an array
        // of at least two maps with latitude and longitude. Only the first two entries are read.
        if (!argMap.hasKey("value")) return;

        IModuleMethodArgumentArray valueArray = argMap.getArray("value");

        double lat1 = valueArray.getMap(0).getDouble("latitude");
        double lng1 = valueArray.getMap(0).getDouble("longitude");
        double lat2 = valueArray.getMap(1).getDouble("latitude");
        double lng2 = valueArray.getMap(1).getDouble("longitude");

        LatLng latLng1 = new LatLng(lat1, lng1);
        LatLng latLng2 = new LatLng(lat2, lng2);

        // The result is built only when a callback exists, and it is stored under the key
        // "distance".
        if (callback != null) {
            IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
            resultMap.putDouble("distance", h.a(latLng1, latLng2));
            callback.success(resultMap);
        }
    }

    private void getCamera(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        // With no callback there is nothing to report, so the request is dropped before any work.
        if (callback == null) return;
        // A missing argMap or "tag" fails with 1003.
        if (argMap == null || !argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();
        reactContext.getNativeModule(af.class)
                .a(new ac() {
                    @Override
                    public void execute(i uiManager) {
                        BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.a(argMap.getInt("tag"));
                        // A missing view or map fails with 7101. The same rule holds in every
                        // query in this class.
                        if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null) {
                            callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                            return;
                        }
                        c cameraPosition = mBaseRNMapView.getMap().a();

                        IModuleMethodArgumentMap center = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        center.putDouble("latitude", cameraPosition.a.a);
                        center.putDouble("longitude", cameraPosition.a.b_3);

                        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        result.putMap("center", center);
                        result.putDouble("zoom", cameraPosition.b_3);

                        callback.success(result);
                    }
                });

    }

    private void getBounds(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        if (callback == null) return;
        if (argMap == null || !argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();
        reactContext.getNativeModule(af.class)
                .a(new ac() {
                    @Override
                    public void execute(i uiManager) {
                        BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.a(argMap.getInt("tag"));
                        if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null) {
                            callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                            return;
                        }

                        // If any step of this chain is null, the call returns with neither success
                        // nor failure.
                        if (mBaseRNMapView.getMap().d() == null || mBaseRNMapView.getMap().d().a() == null || mBaseRNMapView.getMap().d().a().a() == null) {
                            return;
                        }
                        f latLngBounds = mBaseRNMapView.getMap().d().a().a();
                        LatLng latLngSouthWest = latLngBounds.a_4;
                        LatLng latLngNorthEast = latLngBounds.b_3;

                        IModuleMethodArgumentMap southWest = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        southWest.putDouble("latitude", latLngSouthWest.a);
                        southWest.putDouble("longitude", latLngSouthWest.b_3);

                        IModuleMethodArgumentMap northEast = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        northEast.putDouble("latitude", latLngNorthEast.a);
                        northEast.putDouble("longitude", latLngNorthEast.b_3);

                        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        result.putMap("southWest", southWest);
                        result.putMap("northEast", northEast);

                        callback.success(result);
                    }
                });
    }

    private void coordinateToScreenPoint(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();
        Resources resource = reactContext.getResources();
        // Pixel results are divided by density. At density 3.0, a point at x=300 is returned as
        // x=100.
        double scale = resource.getDisplayMetrics().density;

        // All three keys are required, and any missing one fails with 1003.
        if (!argMap.hasKey("latitude") || !argMap.hasKey("longitude") || !argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        double latitude = argMap.getDouble("latitude");
        double longitude = argMap.getDouble("longitude");
        final LatLng latLng = new LatLng(latitude, longitude);
        reactContext.getNativeModule(af.class).a(new ac() {
            @Override
            public void execute(i uiManager) {
                BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.a(argMap.getInt("tag"));
                // Here a null result from d() also counts as a missing map.
                if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null || mBaseRNMapView.getMap().d() == null) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }
                Point point = mBaseRNMapView.getMap().d().a(latLng);

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                result.putDouble("x", (point.x) / scale);
                result.putDouble("y", (point.y) / scale);

                callback.success(result);
            }
        });
    }

    private void screenPointToCoordinate(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();
        Resources resource = reactContext.getResources();
        double scale = resource.getDisplayMetrics().density;

        if (!argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        // Caller values are multiplied by density and truncated toward zero. For example, x=10.5
        // at density 2.75 gives 28.875, which is stored as 28. A missing "x" or "y" becomes 0.
        int x = argMap.hasKey("x") ? (int) (argMap.getDouble("x") * scale) : 0;
        int y = argMap.hasKey("y") ? (int) (argMap.getDouble("y") * scale) : 0;
        final Point point = new Point(x, y);
        reactContext.getNativeModule(af.class).a(new ac() {
            @Override
            public void execute(i uiManager) {
                BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.a(argMap.getInt("tag"));
                if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null || mBaseRNMapView.getMap().d() == null) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }
                LatLng latLng = mBaseRNMapView.getMap().d().a(point);

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                result.putDouble("latitude", latLng.a);
                result.putDouble("longitude", latLng.b_3);

                callback.success(result);
            }
        });
    }

    private void getMetersPerPoint(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        if (!argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();
        reactContext.getNativeModule(af.class).a(new ac() {
            @Override
            public void execute(i uiManager) {
                BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.a(argMap.getInt("tag"));
                if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }
                // The value goes under the key "perpoint" exactly as returned, with no density
                // scaling.
                double perpoint = mBaseRNMapView.getMap().e();

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                result.putDouble("perpoint", perpoint);

                callback.success(result);

            }
        });
    }

    private void getUserLocation(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();

        // A missing "tag" fails with 1003 before anything is posted.
        if (!argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        reactContext.getNativeModule(af.class).a(new ac() {
            @Override
            public void execute(i uiManager) {
                BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.a(argMap.getInt("tag"));
                if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }
                // If either stored value is empty, the call returns without invoking the callback.
                if (TextUtils.isEmpty(com.sankuai.meituan.mapsdk.c.a(reactContext, "location_latitude_key")) || TextUtils.isEmpty(com.sankuai.meituan.mapsdk.c.a(reactContext, "location_longitude_key"))) {
                    return;
                }

                // Both stored values must parse as decimals. Double.parseDouble throws
                // NumberFormatException otherwise.
                double lat = Double.parseDouble(com.sankuai.meituan.mapsdk.c.a(reactContext, "location_latitude_key"));
                double lng = Double.parseDouble(com.sankuai.meituan.mapsdk.c.a(reactContext, "location_longitude_key"));

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                result.putDouble("latitude", lat);
                result.putDouble("longitude", lng);

                callback.success(result);

            }
        });
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCMapModule";
    }
}
