/*
 * Gives JS three promise methods. openFloatWindow checks the overlay permission and a playUrl,
 * copies the page's player map into a parcelable model, and starts MLiveFloatPlayerService with
 * it, and that service builds the window. closeFloatWindow stops that service, and
 * requestOverlayPermission sends the user to the system settings page. A resolved open means the
 * service was started, not that the window is already shown.
 */
package com.dianping.live.live.mrn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.dianping.live.live.livefloat.MLiveFloatPlayerModel;
import com.dianping.live.live.livefloat.MLiveFloatPlayerService;
import com.dianping.live.live.utils.OverlayPermissionHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The live page's way to the floating player: it opens the small window over other apps with the
 * page's player (its stream address and the maps the page keeps: params, info, state, extra, stats,
 * playerList), closes it, and asks for the overlay permission a window needs.
 */
public class MLiveFloatBridgeModule extends ReactContextBaseJavaModule {
    static final String NAME = "MLiveFloatBridge";

    public MLiveFloatBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void openFloatWindow(ReadableMap player, Promise promise) {
        Context context = getReactApplicationContext();
        // Checked first, so a missing permission rejects even when playUrl is missing too.
        if (OverlayPermissionHelper.needsOverlayPermission(context)) {
            promise.reject("E_OVERLAY_PERMISSION", "需要开启悬浮窗权限");
            return;
        }
        // A missing key and an explicit null both reject with E_PLAY_URL.
        if (player == null || !player.hasKey("playUrl") || player.isNull("playUrl")) {
            promise.reject("E_PLAY_URL", "缺少直播地址");
            return;
        }
        MLiveFloatPlayerModel model = new MLiveFloatPlayerModel();
        model.setPlayUrl(player.getString("playUrl"));
        model.setParamsMap(map(player, "params"));
        model.setInfoMap(map(player, "info"));
        model.setStateMap(map(player, "state"));
        model.setExtraMap(map(player, "extra"));
        model.setStatsMap(map(player, "stats"));
        // playerList is used only when it is an array; when it is absent or of any other type, the
        // list is empty.
        model.setPlayerList(player.hasKey("playerList") && player.getType("playerList") == ReadableType.Array
                ? player.getArray("playerList").toArrayList() : new ArrayList<>());
        // A service that is already running gets the new model in onStartCommand and replaces its
        // window.
        ContextCompat.startForegroundService(context,
                new Intent(context, MLiveFloatPlayerService.class).putExtra(MLiveFloatPlayerService.EXTRA_MODEL, model));
        promise.resolve(true);
    }

    @ReactMethod
    public void closeFloatWindow(Promise promise) {
        Context context = getReactApplicationContext();
        // Resolves with stopService's result: true if a running service was stopped, false if none
        // was running.
        promise.resolve(context.stopService(new Intent(context, MLiveFloatPlayerService.class)));
    }

    @ReactMethod
    public void requestOverlayPermission(Promise promise) {
        Context context = getReactApplicationContext();
        // When no permission is needed, the promise resolves true at once and no settings page
        // opens.
        if (!OverlayPermissionHelper.needsOverlayPermission(context)) {
            promise.resolve(true);
            return;
        }
        // The current activity is preferred; starting an activity from the application context
        // needs FLAG_ACTIVITY_NEW_TASK.
        Activity page = getCurrentActivity();
        Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        if (page != null) {
            page.startActivity(settings);
        } else {
            context.startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // False means only that the settings page was opened, not that the permission was granted,
        // so JS has to check again.
        promise.resolve(false);
    }

    /**
     * The nested map under the key becomes a HashMap; a missing key or one that is not a map gives
     * an empty map, so the model's maps are never null.
     */
    private static HashMap map(ReadableMap player, String key) {
        return player.hasKey(key) && player.getType(key) == ReadableType.Map ? player.getMap(key).toHashMap() : new HashMap();
    }
}
