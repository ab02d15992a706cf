/*
 * Exposes location services to script callers under the module name MCLBSModule. Each call first
 * passes a runtime request for fine and coarse location permission, and then assignAPI routes the
 * method key to a handler. The one-shot requests getLocation and getCityInfo start a fix through
 * MCLocationManager and reply from the listener it calls back. Continuous updates need
 * startLocationUpdate or startLocationUpdateBackground to set isStart before onLocationChange
 * registers a listener keyed by the mini app id. A container lifecycle listener keeps
 * pageForeground current, which the foreground-only mode checks on every update; on destroy it
 * stops updates and detaches itself, and the flags are volatile because these callbacks and the
 * callers share them.
 */
package com.meituan.doraemon.api.modules;

import android.Manifest;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.GeoCoder;
import com.meituan.android.common.locate.GeoCoderImplRetrofit;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.modules.basic.IContainerLifecycleEventListener;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.location.ILocationListener;
import com.meituan.doraemon.api.location.MCLocationManager;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.thread.MCThreadUtil;

public class MCLocationModule extends MCBaseModule {
    /*前后台位置监听控制*/
    private volatile boolean isForegroundEnable = false;
    /*App页面前后台状态*/
    private volatile boolean pageForeground = false;
    /*是否开始定位*/
    private volatile boolean isStart = false;
    //动态权限
    private final String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Built once by addPageChange and reused, so onHostDestroy removes the very instance that was
     * added.
     */
    private IContainerLifecycleEventListener lifecycleEventListener;

    static {
        b.a("410da17437b319bf2cb25f45059ef584");
    }

    public MCLocationModule(MCContext context) {
        super(context);
        // Attached at construction so pageForeground is tracked from the start, before any start
        // call.
        addPageChange();
    }

    @Override
    public int getScheduleMode() {
        return 1;
    }

    @NonNull
    @Override
    public String getModuleName() {
        // The same name prefixes the event string emitted to script in onLocationChange.
        return "MCLBSModule";
    }

    @Override
    public void invoke(@NonNull final String methodKey, final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {

        // The permission request runs for every method key, including stopLocationUpdate and
        // offLocationChange, under the API name getLocation. Only a grant lets the call reach
        // assignAPI; a denial hands the caller the error code and message unchanged.
        getMCContext().requestAPIPermissons("getLocation", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                assignAPI(methodKey, argMap, callback);
            }

            @Override
            public void onDenied(int errorCode, String message) {
                callback.fail(errorCode, message);
            }
        });

    }

    private void assignAPI(@NonNull String methodKey, IModuleMethodArgumentMap argMap, IModuleResultCallback callback) {
        switch (methodKey) {
            case "startLocationUpdate":
                //调用此方法"开启"监听定位信息，只有"前台"才能被监听到定位变化
                startLocationUpdate(callback);
                break;
            case "startLocationUpdateBackground":
                //调用此方法"开启"监听定位信息，"前台"和"后台"状态下都能被监听到定位变化
                startLocationUpdateBackground(callback);
                break;
            case "stopLocationUpdate":
                //关闭定位监听
                stopLocationUpdate(callback);
                break;
            case "onLocationChange":
                //监听定位变化,只有调用startLocationUpdate或者startLocationUpdateBackground才有用
                onLocationChange(argMap, callback);
                break;
            case "offLocationChange":
                //不再监听定位变化
                offLocationChange(callback);
                break;
            case "getLocation":
                getLocation(argMap, callback);
                break;
            case "getCityInfo":
                getCityInfo(argMap, callback);
                break;
            default:
                //没有找到方法
                //这是一个强保护，当JS调用了一个未注册的方法时，需要返回调用了不存在的方法
                ErrorCodeMsg.notExistFunctionCallBack(methodKey, callback);
                // The unknown key is logged after the caller has already been answered.
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
                break;
        }
    }


    /*
    调用此方法"开启"监听定位信息，只有"前台"才能被监听到定位变化
     */
    synchronized private void startLocationUpdate(IModuleResultCallback callback) {
        // Setting isForegroundEnable makes any listener already registered by onLocationChange
        // filter by page state from its next update. The method is synchronized with the other
        // start and stop methods so the two flags change together.
        isForegroundEnable = true;
        isStart = true;
        // Re-attaches the lifecycle listener, which matters after onHostDestroy has detached it.
        addPageChange();
        //此接口callback无数据返回。
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /*
    调用此方法"开启"监听定位信息，"前台"和"后台"状态下都能被监听到定位变化
     */
    synchronized private void startLocationUpdateBackground(IModuleResultCallback callback) {
        // With isForegroundEnable false, listeners emit updates whatever the value of
        // pageForeground.
        isForegroundEnable = false;
        isStart = true;
        addPageChange();
        //此接口callback无数据返回。
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /*
    关闭定位监听
     */
    synchronized private void stopLocationUpdate(IModuleResultCallback callback) {
        // Clearing both flags makes later onLocationChange calls fail until a start call. Removing
        // the listener registered under this mini app id stops updates from reaching script.
        isForegroundEnable = false;
        isStart = false;
        /*移除定位监听*/
        MCLocationManager.getInstance().unRegisterListener(getMiniAppEvn().getMiniAppId());
        //此接口callback无数据返回。
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    /*
    监听定位变化,只有调用startLocationUpdate或者startLocationUpdateBackground才有用
     */
    private void onLocationChange(final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {
        /*回调callback为空，无法做任何事情，建议直接return*/
        if (callback == null) {
            ErrorCodeMsg.paramsErrorCallBack(callback);
            return;
        }
        // isStart is set only by the two start methods and cleared by stopLocationUpdate, so
        // registering without a prior start is rejected with code -1.
        if (!isStart) {
            callback.fail(-1, "请先调用startLocationUpdate/startLocationUpdateBackground");
            return;
        }
        // The mini app id is the registration key, the same key stopLocationUpdate and
        // offLocationChange remove by.
        final String miniAppId = getMiniAppEvn().getMiniAppId();

        /*添加定位监听到缓存*/
        MCLocationManager.getInstance().registerListener(miniAppId, new ILocationListener() {
            @Override
            public void onChange(final Location location) {
                /*前台监听，但是App不在前台*/
                if (isForegroundEnable && !pageForeground) {
                    // In foreground-only mode an update that arrives while the page is paused, or
                    // before the first resume since pageForeground starts false, is answered with
                    // a context error and not emitted.
                    ErrorCodeMsg.contextErrorCallBack(callback);
                } else {
                    // The type is read on each update, defaulting to gcj02. getResult treats
                    // anything other than gcj02 or GCJ02 as a request for the raw GPS values.
                    String type = "gcj02";
                    if (null != argMap && argMap.hasKey("type")) {
                        type = argMap.getString("type");
                    }
                    /*定位返回*/
                    getMCContext().emitEventMessageToJS("MCLBSModule.onLocationChange", getResult(type, location));
                    // The coordinates go to script as an event, while the callback only gets a
                    // success with no data, on every update this listener receives.
                    ErrorCodeMsg.defSuccessCallBack(callback);
                }
            }
        });
    }

    /*
    不再监听定位变化
     */
    private void offLocationChange(IModuleResultCallback callback) {
        /*移除定位监听*/
        MCLocationManager.getInstance().unRegisterListener(getMiniAppEvn().getMiniAppId());
        //此接口callback无数据返回。
        ErrorCodeMsg.defSuccessCallBack(callback);
    }

    //timeout 超时时间，单位：秒，-1 表示不传换算值。
    //cache 是否使用缓存定位结果，默认为false。
    //type 坐标类型，默认为gcj02。
    private void getLocation(final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {
        String type;
        int timeOut = -1;
        boolean cache = false;
        type = "gcj02";
        if (null != argMap) {
            if (argMap.hasKey("timeout")) {
                timeOut = argMap.getInt("timeout");
                // -1 passes through unchanged; any other value is taken as seconds and turned into
                // milliseconds, e.g. timeout 5 becomes 5000.
                if (timeOut != -1) {
                    timeOut = timeOut * 1000;
                }
            }
            if (argMap.hasKey("cache")) {
                cache = argMap.getBoolean("cache");
            }
            if (argMap.hasKey("type")) {
                type = argMap.getString("type");
            }
        }
        // Copied into a final local so the anonymous listener can capture it.
        final String finalType = type;

        ILocationListener locationListener = new ILocationListener() {
            @Override
            public void onChange(Location location) {
                // A null location is reported as error 3300; otherwise the fix is converted by
                // getResult using the requested type.
                if (location == null) {
                    ErrorCodeMsg.errorCallBack(3300, callback);
                } else {
                    callback.success(getResult(finalType, location));
                }
            }
        };
        // cache and the converted timeout go to the manager, and the answer arrives asynchronously
        // through the listener.
        MCLocationManager.getInstance().startLocation(cache, timeOut, locationListener);
    }

    private void getCityInfo(final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {
        int timeOut;
        boolean cache;
        String cityType;
        cache = false;
        timeOut = -1;
        // Defaults to mt; any other cityIdType value selects the cityid_dp extra instead of
        // cityid_mt.
        cityType = "mt";
        if (null != argMap) {
            if (argMap.hasKey("timeout")) {
                timeOut = argMap.getInt("timeout");
                // Same conversion as in getLocation: seconds to milliseconds unless the value is
                // -1.
                if (timeOut != -1) {
                    timeOut = timeOut * 1000;
                }
            }
            if (argMap.hasKey("cache")) {
                cache = argMap.getBoolean("cache");
            }
            if (argMap.hasKey("cityIdType")) {
                cityType = argMap.getString("cityIdType");
            }
        }
        final String finalCityType = cityType;
        ILocationListener locationListener = new ILocationListener() {
            @Override
            public void onChange(final Location location) {
                if (location == null) {
                    ErrorCodeMsg.errorCallBack(3300, callback);
                    return;
                }
                // City and address data come only from the location's extras, so missing extras
                // fail with 3300 just like a missing location.
                final Bundle bundle = location.getExtras();
                if (bundle == null) {
                    ErrorCodeMsg.errorCallBack(3300, callback);
                    return;
                }
                long cityId;
                // Bundle.getLong returns 0 for an absent key, not -1, so only an explicit -1 in
                // the extras triggers the geocoder fallback below.
                if ("mt".equals(finalCityType)) {
                    cityId = bundle.getLong("cityid_mt");
                } else {
                    cityId = bundle.getLong("cityid_dp");
                }
                if (cityId == -1) {
                    // 定位结果中没有城市id时，通过逆地理编码获取
                    MCThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            GeoCoder geoCoder = new GeoCoderImplRetrofit();
                            // id stays -1 when the geocoder throws, returns null or reports a
                            // non-zero error code. The callback still succeeds, with cityId -1 and
                            // the address fields taken from the extras.
                            int id = -1;
                            try {
                                AddressResult addressResult = geoCoder.getAddress(location);
                                if (addressResult != null && addressResult.getErrorCode() == 0) {
                                    id = addressResult.getCityId();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.success(getCityResult(id, finalCityType, bundle));
                        }
                    });
                } else {
                    callback.success(getCityResult(cityId, finalCityType, bundle));
                }
            }
        };
        // Unlike getLocation, this overload also passes the city id type to the manager.
        MCLocationManager.getInstance().startLocation(cityType, cache, timeOut, locationListener);
    }

    private IModuleMethodArgumentMap getCityResult(long cityId, String cityIdType, Bundle bundle) {
        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
        // The id is narrowed to int. Each address string is read straight from the extras and is
        // null where its key is absent.
        result.putInt("cityId", (int) cityId);
        result.putString("cityIdType", cityIdType);
        result.putString("provinceName", bundle.getString("province"));
        result.putString("cityName", bundle.getString("city"));
        result.putString("districtName", bundle.getString("district"));
        result.putString("detail", bundle.getString("detail"));
        result.putString("countryName", bundle.getString("country"));
        return result;
    }

    private IModuleMethodArgumentMap getResult(String type, Location location) {
        double latitude = 0.0d;
        double longitude = 0.0d;
        // TextUtils.equals is case-sensitive, so only gcj02 and GCJ02 use the Location's own
        // coordinates. Any other value, e.g. Gcj02 or wgs84, reads gpslat and gpslng from the
        // extras, and both stay 0.0 when there are no extras.
        if (TextUtils.equals(type, "GCJ02") || TextUtils.equals(type, "gcj02")) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            Bundle bundle = location.getExtras();
            if (bundle != null) {
                latitude = bundle.getDouble("gpslat");
                longitude = bundle.getDouble("gpslng");
            }
        }
        double speed = location.getSpeed();
        double accuracy = location.getAccuracy();
        double altitude = location.getAltitude();
        // getVerticalAccuracyMeters exists only from API 26 (O); older devices report 0.0.
        double verticalAccuracy = 0.0d;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            verticalAccuracy = location.getVerticalAccuracyMeters();
        }
        // Holds the same getAccuracy value as accuracy.
        double horizontalAccuracy = location.getAccuracy();

        IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
        result.putDouble("latitude", latitude);
        result.putDouble("longitude", longitude);
        result.putDouble("speed", speed);
        result.putDouble("accuracy", accuracy);
        result.putDouble("altitude", altitude);
        result.putDouble("verticalAccuracy", verticalAccuracy);
        result.putDouble("horizontalAccuracy", horizontalAccuracy);
        return result;
    }

    private void addPageChange() {
        // Creating the listener only once keeps a single instance for both
        // addLifecycleEventListener and the later removal.
        if (null == lifecycleEventListener) {
            lifecycleEventListener = new IContainerLifecycleEventListener() {
                @Override
                public void onHostResume() {
                    pageForeground = true;
                }

                @Override
                public void onHostPause() {
                    pageForeground = false;
                }

                @Override
                public void onHostDestroy() {
                    //销毁停止定位
                    if (MCLocationManager.isInit()) {
                        // Called with a null callback; it clears both flags and unregisters this
                        // mini app's listener. It is skipped when MCLocationManager has not been
                        // initialised.
                        stopLocationUpdate(null);
                    }
                    // Once detached, page state is no longer tracked until a start call re-adds
                    // the listener via addPageChange.
                    getMCContext().removeLifecycleEventListener(lifecycleEventListener);
                }

                @Override
                public void onHostCreate() {

                }
            };
        }
        getMCContext().addLifecycleEventListener(lifecycleEventListener);
    }
}
