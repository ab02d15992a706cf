/*
 * Answers JS queries about map views and map geometry, dispatching on methodKey in invoke.
 * calculateDistance works on its arguments alone. Every other method checks its arguments, then
 * queues a UIBlock on React Native's UIManagerModule, where the view named by the tag argument is
 * resolved from the native view hierarchy and read; the callback is answered from inside that
 * block. Missing arguments fail with 1003, a missing map view or map state fails with 7101, and an
 * unknown method fails with 1001. Screen positions are converted between the points JS uses and
 * the pixels the projection uses, by multiplying or dividing by display density.
 */
package com.meituan.doraemon.modules;

import android.content.res.Resources;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapPreference;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.mapview.BaseRNMapView;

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
                // Unknown names fail with 1001 when a callback exists, and are logged in every
                // case.
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
        }
    }

    private void calculateDistance(IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        // Without "value" the call fails with 1003. "value" must be an array
        // of at least two maps with latitude and longitude. Only the first two entries are read.
        if (!argMap.hasKey("value")) {
            if (callback != null) {
                callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            }
            return;
        }

        IModuleMethodArgumentArray valueArray = argMap.getArray("value");

        // The coordinates are read before the callback is checked, so the array is read even when
        // no callback was passed.
        double lat1 = valueArray.getMap(0).getDouble("latitude");
        double lng1 = valueArray.getMap(0).getDouble("longitude");
        double lat2 = valueArray.getMap(1).getDouble("latitude");
        double lng2 = valueArray.getMap(1).getDouble("longitude");

        LatLng latLng1 = new LatLng(lat1, lng1);
        LatLng latLng2 = new LatLng(lat2, lng2);

        if (callback != null) {
            IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
            // The result map carries one key, distance, holding the value from
            // MapUtils.calculateLineDistance.
            resultMap.putDouble("distance", MapUtils.calculateLineDistance(latLng1, latLng2));
            callback.success(resultMap);
        }
    }

    private void getCamera(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        // With no callback there is nothing to report to, so the method returns before queuing any
        // work.
        if (callback == null) return;
        if (argMap == null || !argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        // getContext is cast to ReactApplicationContext so the UIManagerModule can be reached. The
        // view is looked up later, when the UI manager runs its queued blocks, not during invoke.
        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();
        reactContext.getNativeModule(UIManagerModule.class)
                .addUIBlock(new UIBlock() {
                    @Override
                    public void execute(NativeViewHierarchyManager uiManager) {
                        // tag is read as an int view id and looked up in the native view
                        // hierarchy.
                        BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.resolveView(argMap.getInt("tag"));
                        if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null) {
                            callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                            return;
                        }
                        CameraPosition cameraPosition = mBaseRNMapView.getMap().getCameraPosition();

                        IModuleMethodArgumentMap center = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        center.putDouble("latitude", cameraPosition.target.latitude);
                        center.putDouble("longitude", cameraPosition.target.longitude);

                        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        // The result has the shape center with latitude and longitude, plus zoom
                        // read from the camera position.
                        result.putMap("center", center);
                        result.putDouble("zoom", cameraPosition.zoom);

                        callback.success(result);
                    }
                });

    }

    private void getBounds(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        // Uses the same early checks and the same queued lookup as getCamera.
        if (callback == null) return;
        if (argMap == null || !argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();
        reactContext.getNativeModule(UIManagerModule.class)
                .addUIBlock(new UIBlock() {
                    @Override
                    public void execute(NativeViewHierarchyManager uiManager) {
                        BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.resolveView(argMap.getInt("tag"));
                        if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null) {
                            callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                            return;
                        }

                        // If any step of this chain is null, the call fails with 7101.
                        if (mBaseRNMapView.getMap().getProjection() == null || mBaseRNMapView.getMap().getProjection().getVisibleRegion() == null || mBaseRNMapView.getMap().getProjection().getVisibleRegion().getLatLngBounds() == null) {
                            callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                            return;
                        }
                        // The chain is read again after the null checks. The corners reach JS as
                        // southWest and northEast maps, each with latitude and longitude.
                        LatLngBounds latLngBounds = mBaseRNMapView.getMap().getProjection().getVisibleRegion().getLatLngBounds();
                        LatLng latLngSouthWest = latLngBounds.southwest;
                        LatLng latLngNorthEast = latLngBounds.northeast;

                        IModuleMethodArgumentMap southWest = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        southWest.putDouble("latitude", latLngSouthWest.latitude);
                        southWest.putDouble("longitude", latLngSouthWest.longitude);

                        IModuleMethodArgumentMap northEast = getModuleArgumentFactory().createMethodArgumentMapInstance();
                        northEast.putDouble("latitude", latLngNorthEast.latitude);
                        northEast.putDouble("longitude", latLngNorthEast.longitude);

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
        // Density converts projection pixels to points. For example, with density 2.0 a pixel
        // position of x=300 is returned as x=150.
        double scale = resource.getDisplayMetrics().density;

        // All three keys are required. The density is read before this check, and argMap is not
        // checked for null here.
        if (!argMap.hasKey("latitude") || !argMap.hasKey("longitude") || !argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        double latitude = argMap.getDouble("latitude");
        double longitude = argMap.getDouble("longitude");
        // The LatLng is built before queuing, so the block uses the values read at invoke time.
        final LatLng latLng = new LatLng(latitude, longitude);
        reactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager uiManager) {
                BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.resolveView(argMap.getInt("tag"));
                // Here a null projection also counts as a missing map.
                if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null || mBaseRNMapView.getMap().getProjection() == null) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }
                Point point = mBaseRNMapView.getMap().getProjection().toScreenLocation(latLng);

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                // Dividing by scale gives fractional points. For example, 301 px at density 2.0
                // becomes 150.5.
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

        // Only tag is required. A missing x or y defaults to 0, the top or left edge.
        if (!argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        // Points are scaled to pixels and cut to an int. For example, x=10.7 at density 3.0 gives
        // 32.1, which becomes 32 px.
        int x = argMap.hasKey("x") ? (int) (argMap.getDouble("x") * scale) : 0;
        int y = argMap.hasKey("y") ? (int) (argMap.getDouble("y") * scale) : 0;
        final Point point = new Point(x, y);
        reactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager uiManager) {
                BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.resolveView(argMap.getInt("tag"));
                if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null || mBaseRNMapView.getMap().getProjection() == null) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }
                // Converts the pixel point back through the projection. The result carries only
                // latitude and longitude.
                LatLng latLng = mBaseRNMapView.getMap().getProjection().fromScreenLocation(point);

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                result.putDouble("latitude", latLng.latitude);
                result.putDouble("longitude", latLng.longitude);

                callback.success(result);
            }
        });
    }

    private void getMetersPerPoint(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        // Only tag is checked. Unlike the point conversions, this method does not require a
        // projection.
        if (!argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();
        reactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager uiManager) {
                BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.resolveView(argMap.getInt("tag"));
                if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }
                // getScalePerPixel is returned unchanged under the key perpoint, with no density
                // scaling applied.
                double perpoint = mBaseRNMapView.getMap().getScalePerPixel();

                IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
                result.putDouble("perpoint", perpoint);

                callback.success(result);

            }
        });
    }

    /**
     * The view lookup only confirms that a map exists. The coordinates come from values stored as
     * strings in MapPreference, not from the view.
     */
    private void getUserLocation(final IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        ReactApplicationContext reactContext = (ReactApplicationContext) getContext();

        if (!argMap.hasKey("tag")) {
            callback.fail(1003, ErrorCodeMsg.getMsg(1003));
            return;
        }

        reactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager uiManager) {
                BaseRNMapView mBaseRNMapView = (BaseRNMapView) uiManager.resolveView(argMap.getInt("tag"));
                if (mBaseRNMapView == null || mBaseRNMapView.getMap() == null) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }
                // If either stored value is empty, the call fails with 7101.
                if (TextUtils.isEmpty(MapPreference.getInstance(reactContext).getString("location_latitude_key")) || TextUtils.isEmpty(MapPreference.getInstance(reactContext).getString("location_longitude_key"))) {
                    callback.fail(7101, ErrorCodeMsg.getMsg(7101));
                    return;
                }

                // The stored strings are read again and parsed to doubles after the emptiness
                // check.
                double lat = Double.parseDouble(MapPreference.getInstance(reactContext).getString("location_latitude_key"));
                double lng = Double.parseDouble(MapPreference.getInstance(reactContext).getString("location_longitude_key"));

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
