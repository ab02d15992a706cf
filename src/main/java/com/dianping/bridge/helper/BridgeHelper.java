/*
 * Process-wide dispatcher that turns a bridge method name and JSON args into a Titans JS handler
 * run on a BaseJsHost. Methods that need an activity, listed in supportedMethods, and "capture"
 * are saved as the one current command. They run later through executeCurrent, called from
 * CNBActivity or after a storage permission is granted. Subscribe and unsubscribe keep one
 * subscription host per hostId, and all other methods run at once. Because the pending command
 * lives in shared fields, a new activity-bound or capture call replaces one not yet run.
 */
package com.dianping.bridge.helper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dianping.bridge.activity.CNBActivity;
import com.dianping.bridge.callback.JsCallbackApi;
import com.dianping.bridge.jshost.BaseJsHost;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.PermissionCheckHelper;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BridgeHelper {
    /**
     * These fields hold the single pending command that executeCurrent and CNBActivity read.
     */
    BaseJsHost jsHost;
    JsCallbackApi callback;
    String method;
    JSONObject methodArgs;
    String subscribeKey;
    /**
     * Used both to request storage permission and to match the permission callback.
     */
    final private int requestCode = 328;
    // need open new Activity to invoke method
    List<String> supportedMethods = Arrays.asList("chooseImage",
            "cropImage",
            "chooseMedia",
            "share",
            "shareImage",
            "shareMiniProgram",
            "scanQRCode",
            "pickContact",
            "pickCity");

    /**
     * Maps a caller's hostId to the BaseJsHost that keeps its subscription across calls.
     */
    Map<String, BaseJsHost> subscriptions = new HashMap<String, BaseJsHost>();


    static BridgeHelper instance;

    static {
        b.a("b142173780e88584da17750a0ba0ee38");
    }

    public BaseJsHost getCurrentHost() {
        return jsHost;
    }

    public static BridgeHelper getInstance() {
        // Created on first use and reused afterwards.
        if (instance == null) {
            instance = new BridgeHelper();
        }
        return instance;
    }

    /**
     * 分发处理入口
     *
     * @param host         当前处理的host
     * @param method       方法名称
     * @param args         参数
     * @param callback     回调
     * @param subscribeKey 回调标识
     * @param hostId       宿主标识，用于管理订阅
     */
    public void dispatchCommand(BaseJsHost host, String method, JSONObject args, JsCallbackApi callback, String subscribeKey, String hostId) {
        // Activity-bound methods are not run here. The command is saved and CNBActivity is
        // started, and its onCreate calls executeCurrent with this saved state.
        if (supportedMethods.contains(method)) {
            this.jsHost = host;
            this.callback = callback;
            this.method = method;
            this.methodArgs = args;
            this.subscribeKey = subscribeKey;
            host.startActivity(new Intent(host.getContext(), CNBActivity.class));
        } else if ("subscribe".equals(method)) {
            BaseJsHost subHost = subscriptions.get(hostId);
            if (subHost == null) {
                // A hostId with no subscription gets a fresh host; an existing one is registered
                // again and reused. Either way it is stored under the same key.
                subHost = new BaseJsHost();
            }
            subHost.register();
            runWithContext(subHost, host, method, args, callback, subscribeKey);
            subscriptions.put(hostId, subHost);
        } else if ("unsubscribe".equals(method)) {
            BaseJsHost subHost = subscriptions.get(hostId);
            if (subHost != null) {
                subHost.unregister();
                // Unsubscribe runs its handler on the subscription host after unregistering it,
                // then drops the map entry.
                runWithContext(subHost, host, method, args, callback, subscribeKey);
                subscriptions.remove(hostId);
            } else {
                callback.handleError("no subscribe");
            }
        } else if ("capture".equals(method)) {
            this.jsHost = host;
            this.callback = callback;
            this.method = method;
            this.methodArgs = args;
            this.subscribeKey = subscribeKey;

            // Without write storage permission, capture runs only if the callback carries the
            // matching request code and a granted first result. A denial reports an error.
            if (!PermissionCheckHelper.isPermissionGranted(this.jsHost.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionCheckHelper.instance().requestPermissions(this.jsHost.getContext(), requestCode,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionCheckHelper.PermissionCallbackListener() {
                            @Override
                            public void onPermissionCheckCallback(int requestCode,
                                                                  String[] permissions,
                                                                  int[] grantResults) {
                                // Callbacks carrying any other request code are ignored.
                                if (requestCode == BridgeHelper.this.requestCode) {
                                    if (grantResults.length > 0
                                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                                        BridgeHelper.this.executeCurrent();
                                    } else {
                                        BridgeHelper.this.callback.handleError("no permission");
                                    }
                                }
                            }
                        });

            } else {
                BridgeHelper.this.executeCurrent();
            }
        } else {
            // Every other method runs immediately with isPicasso true, so its handler is not
            // stored on the host.
            execJsHandler(host, method, args, callback, subscribeKey, true);
        }
    }

    protected void runWithContext(BaseJsHost subHost, BaseJsHost host, String method, JSONObject args, JsCallbackApi callback, String subscribeKey) {
        subHost.setContext(host.getContext());
        execJsHandler(subHost, method, args, callback, subscribeKey, true);
        // The subscription host borrows the caller's context only for this call, and its captured
        // window is cleared afterwards.
        subHost.captureWindow(null);
    }

    /**
     * Used for JsHostPicassoVc hosts. Because isPicasso is false, the handler is kept on the host
     * with putJsHandler.
     */
    public void invokeMethod(BaseJsHost host, String method, JSONObject args, JsCallbackApi callback, String subscribeKey) {
        execJsHandler(host, method, args, callback, subscribeKey, false);
    }


    public void executeCurrent() {

        // Reads the fields saved by dispatchCommand, so it must follow such a call.
        execJsHandler(jsHost, method, methodArgs, callback, subscribeKey, false);
    }

    public void execJsHandler(BaseJsHost host, String method, JSONObject args, JsCallbackApi callback, String subscribeKey, Boolean isPicasso) {

        BaseJsHandler handler = (BaseJsHandler) JsEventDispatcher.create(host, android.net.Uri.parse("js://_").buildUpon()
                .appendQueryParameter("method", method).appendQueryParameter("args", args.toString())
                .appendQueryParameter("callbackId", subscribeKey).toString());
        if (handler != null) {

            try {
                // The args are also set on the handler's bean, both as text and as the JSONObject.
                // Any failure here is swallowed and execution continues.
                handler.jsBean().args = args.toString();
                handler.jsBean().argsJson = args;
            } catch (Exception e) {

            }
            // The callback is registered under subscribeKey before exec runs.
            host.addCallback(subscribeKey, callback);

            if (!isPicasso) {
                host.putJsHandler(handler);
            }
            handler.exec();
        } else {
            // A method with no matching handler reports "no jsHandler" to the callback.
            callback.handleError("no jsHandler");
        }
    }
}
