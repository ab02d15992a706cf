/*
 * Exposes location calls to JS, and each invoke first requests the fine and coarse location
 * permissions under the getLocation key. Three volatile flags, shared with the callbacks, drive
 * streaming. isStart must be set by a start call before onLocationChange registers a listener, and
 * isForegroundEnable makes that listener drop fixes while pageForeground, tracked from host resume
 * and pause, is false. getLocation returns a single fix through the callback, while streamed fixes
 * go to JS as MCLBSModule.onLocationChange events. Listeners are registered by mini-app id, and
 * destroying the host stops updates and unhooks the lifecycle listener.
 */
package com.meituan.doraemon.modules;

import android.Manifest;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.location.ILocationListener;
import com.meituan.doraemon.location.MCLocationManager;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IContainerLifecycleEventListener;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.permission.IPermissionCallback;

public class MCLocationModule extends MCBaseModule {
    /**
     * Set true only by startLocationUpdate. While it is true, fixes that arrive when the page is
     * not in the foreground are discarded.
     */
    private volatile boolean isForegroundEnable = false;
    /**
     * Starts false and changes only through onHostResume and onHostPause. In foreground mode,
     * fixes are dropped until a resume event has been seen.
     */
    private volatile boolean pageForeground = false;
    /**
     * Checked by onLocationChange. Set by either start call and cleared by stopLocationUpdate.
     */
    private volatile boolean isStart = false;
    private IContainerLifecycleEventListener lifecycleEventListener;
    private final String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    static {
        b.a("cea01c0e3d61213627498009b7801346");
    }

    public MCLocationModule(MCContext mcContext) {
        super(mcContext);
        // Hooks the lifecycle listener at construction, so page state is tracked before any start
        // call.
        addPageChange();
    }

    @Override
    public void invoke(@NonNull final String methodKey, final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {
        // Every methodKey, including stop calls and unknown names, waits for the location
        // permission. On denial, the error from the permission layer goes to the callback
        // unchanged.
        getMCContext().requestAPIPermissons("getLocation", permissions, new IPermissionCallback() {
            @Override
            public void onGranted(String permission) {
                assignAPI(methodKey, argMap, callback);
            }

            @Override
            public void onDenied(int errorCode, String failMsg) {
                callback.fail(errorCode, failMsg);
            }
        });

    }

    /**
     * The start, stop and offLocationChange cases finish without touching the callback. Only
     * onLocationChange, getLocation and unknown names report back.
     */
    private void assignAPI(@NonNull String methodKey, final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {
        //定位
        switch (methodKey) {
            case "startLocationUpdate":
                startLocationUpdate();
                break;
            case "startLocationUpdateBackground":
                startLocationUpdateBackground();
                break;
            case "stopLocationUpdate":
                stopLocationUpdate();
                break;
            case "onLocationChange":
                onLocationChange(argMap, callback);
                break;
            case "offLocationChange":
                offLocationChange();
                break;
            case "getLocation":
                getLocation(argMap, callback);
                break;
            default:
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                // Unknown names are logged even when no callback was given.
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodKey);
        }
    }

    private synchronized void startLocationUpdate() {
        isForegroundEnable = true;
        isStart = true;
        // Switching between the two start calls only flips isForegroundEnable. A listener that is
        // already registered applies the new mode on its next fix.
        addPageChange();
    }

    private synchronized void startLocationUpdateBackground() {
        isForegroundEnable = false;
        isStart = true;
        addPageChange();
    }

    private synchronized void stopLocationUpdate() {
        isForegroundEnable = false;
        isStart = false;
        // Clears both flags and removes this mini app's listener, so a later onLocationChange
        // fails until a start call runs again.
        MCLocationManager.getInstance().unRegisterListener(getMiniAppEvn().getMiniAppId());
    }

    private void onLocationChange(final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {
        // A null map or callback returns without any report.
        if (argMap == null || callback == null) {
            return;
        }
        if (!isStart) {
            callback.fail(-1,"请先调用startLocationUpdate/startLocationUpdateBackground");
            return;
        }
        // The foreground filter and the coordinate type are checked on each fix, not at
        // registration. A mode change after registering therefore takes effect on the next fix.
        MCLocationManager.getInstance().registerListener(getMiniAppEvn().getMiniAppId(), new ILocationListener() {
            @Override
            public void onChange(Location location) {
                if(isForegroundEnable && !pageForeground){
                    return;
                }
                String type = argMap.hasKey("type") ? argMap.getString("type") : "gcj02";
                getMCContext().emitEventMessageToJS("MCLBSModule.onLocationChange", getResult(type, location));
            }
        });
    }

    private void offLocationChange() {
        MCLocationManager.getInstance().unRegisterListener(getMiniAppEvn().getMiniAppId());
    }


    private void getLocation(final IModuleMethodArgumentMap argMap, final IModuleResultCallback callback) {
        if (argMap == null || callback == null){
            return;
        }
        // A missing timeout falls back to -1 and a missing cache falls back to false. Both are
        // passed to startLocation as they are.
        int timeout = argMap.hasKey("timeout") ? argMap.getInt("timeout") : -1;
        boolean cached = argMap.hasKey("cache") ? argMap.getBoolean("cache") : false;
        MCLocationManager.getInstance().startLocation(cached, timeout, new ILocationListener() {
            @Override
            public void onChange(Location location) {
                // A null location completes the request with a failure.
                if(null == location){
                    callback.fail(-1, "定位失败");
                    return;
                }
                String type = argMap.hasKey("type") ? argMap.getString("type") : "gcj02";
                callback.success(getResult(type,location));
            }
        });
    }

    private IModuleMethodArgumentMap getResult(String coordType, Location location){
        double latitude = 0,longitude = 0,speed = 0,accuracy = 0,altitude = 0,verticalAccuracy = 0,horizontalAccuracy = 0;
        // Only the exact spellings GCJ02 and gcj02 read the Location's own coordinates. Any other
        // type, for example Gcj02, reads gpslat and gpslng from the extras, and with no extras
        // both stay 0.
        if(TextUtils.equals(coordType,"GCJ02") || TextUtils.equals(coordType,"gcj02")){
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }else{
            Bundle extras = location.getExtras();
            if(extras != null){
                latitude = extras.getDouble("gpslat");
                longitude = extras.getDouble("gpslng");
            }
        }
        speed = location.getSpeed();
        accuracy = location.getAccuracy();
        altitude = location.getAltitude();
        // Before API 26 verticalAccuracy is reported as 0. horizontalAccuracy repeats the accuracy
        // value.
        verticalAccuracy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? location.getVerticalAccuracyMeters() : 0;
        horizontalAccuracy = location.getAccuracy();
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
        // Built once and reused, so each start call re-adds the same listener object rather than
        // creating a new one.
        if (lifecycleEventListener == null){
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
                    // On destroy, updates stop and the listener removes itself from the context.
                    stopLocationUpdate();
                    getMCContext().removeLifecycleEventListener(lifecycleEventListener);
                }

                @Override
                public void onHostCreate() {

                }
            };
        }
        getMCContext().addLifecycleEventListener(lifecycleEventListener);
    }

    @NonNull
    @Override
    public String getModuleName() {
        // Registers as MCLBSModule, the same prefix used for the onLocationChange event sent to
        // JS.
        return "MCLBSModule";
    }
    @Override
    public int getScheduleMode() {
        return 1;
    }
}
