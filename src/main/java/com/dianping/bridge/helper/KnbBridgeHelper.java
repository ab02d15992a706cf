/*
 * Sends bridge calls, keyed by method name, to JS handlers from JsHandlerFactory through one
 * lazily created shared instance. View methods that need an activity save the pending call (host,
 * callback, method, args, callbackId) in instance fields and launch CNBActivity, and
 * doKnbForChoose later replays those fields. "capture" checks the write-storage permission first,
 * "subscribe"/"unsubscribe" go through a per-name CNBJsHost held in a map, and any other method
 * runs at once. Only one pending call is held, so a new view or capture call overwrites the
 * previous one.
 */
package com.dianping.bridge.helper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dianping.bridge.activity.CNBActivity;
import com.dianping.bridge.callback.CNBCallback;
import com.dianping.bridge.jshost.CNBJsHost;
import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.PermissionCheckHelper;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * knb的调用
 */

public class KnbBridgeHelper {

    /**
     * Created on the first getInstance call and reused after that.
     */
    static KnbBridgeHelper instance;

    CNBJsHost cnbJsHost;
    CNBCallback cnbCallback;
    String method;
    JSONObject argJson;
    String callbackId;
    /**
     * Matched in the permission listener so that results for other request codes are ignored.
     */
    private final int REQUEST_PERMISSION_CODE = 328;

    /**
     * Method names that open CNBActivity instead of running straight away.
     */
    List<String> CNB_VIEW_METHOD = Arrays.asList("chooseImage",
            "cropImage","chooseMedia","share","shareImage","shareMiniProgram","scanQRCode","pickContact","pickCity");

    /**
     * Subscription hosts keyed by the caller-supplied name.
     */
    Map<String, CNBJsHost> cnbSubsJsHosts = new HashMap<>();

    static {
        b.a("b142173780e88584da17750a0ba0ee38");
    }

    public KnbBridgeHelper() {

    }

    public CNBJsHost getCnbJsHost() {
        return cnbJsHost;
    }

    public static KnbBridgeHelper getInstance() {
        if (instance == null) {
            instance = new KnbBridgeHelper();
        }
        return instance;
    }

    //===============建立subscribe映射关系==================
    public void doKnbForView(CNBJsHost cnbJsHost, String key, JSONObject json, CNBCallback callback, String callbackId, String name) {
        // Dispatches on the method key; only the view and capture branches change the pending-call
        // fields that doKnbForChoose reads.
        if (CNB_VIEW_METHOD.contains(key)) {
            //需要与activity交互,跳转到activity
            this.cnbJsHost = cnbJsHost;
            this.cnbCallback = callback;
            this.method =  key;
            this.argJson = json;
            this.callbackId = callbackId;
            Intent intent = new Intent(cnbJsHost.getContext(), CNBActivity.class);
            cnbJsHost.startActivity(intent);
        } else if ("subscribe".equals(key)) {
            // Repeated subscribes under one name reuse the same host and call addJsHost each time
            // before storing it back.
            CNBJsHost cnbJsHostSubs = cnbSubsJsHosts.get(name);
            if (cnbJsHostSubs == null) {
                //新建
                cnbJsHostSubs = new CNBJsHost();
            }
            cnbJsHostSubs.addJsHost();
            doKnbForSubscribe(cnbJsHostSubs, cnbJsHost, key, json, callback, callbackId);
            cnbSubsJsHosts.put(name, cnbJsHostSubs);
        } else if ("unsubscribe".equals(key)) {
            //获取对应的host
            CNBJsHost cnbJsHostSubs = cnbSubsJsHosts.get(name);
            //开始销毁
            if (cnbJsHostSubs != null) {
                // One unsubscribe calls removeJsHost once and then drops the map entry entirely,
                // even if the name was subscribed several times.
                cnbJsHostSubs.removeJsHost();
                doKnbForSubscribe(cnbJsHostSubs, cnbJsHost, key, json, callback, callbackId);
                cnbSubsJsHosts.remove(name);
            } else {
                //报错
                callback.callbackFail("no subscribe");
            }
        } else if ("capture".equals(key)) {
            this.cnbJsHost = cnbJsHost;
            this.cnbCallback = callback;
            this.method =  key;
            this.argJson = json;
            this.callbackId = callbackId;
            // Only write-storage permission is checked. If it is denied, the listener reports
            // a failure to the callback.
            if (PermissionCheckHelper.isPermissionGranted(this.cnbJsHost.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                doKnbForChoose();
            } else {
                PermissionCheckHelper.instance().requestPermissions(this.cnbJsHost.getContext(), REQUEST_PERMISSION_CODE,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionCheckHelper.PermissionCallbackListener() {
                            @Override
                            public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                                // Only one permission is requested, so only grantResults[0] is
                                // checked, and empty results count as denied; the failure goes to
                                // whatever cnbCallback holds when the result arrives.
                                if (requestCode == REQUEST_PERMISSION_CODE ) {
                                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        doKnbForChoose();
                                    } else {
                                        cnbCallback.callbackFail("permission denied");
                                    }
                                }
                            }
                        });
            }
        } else {
            //其他界面调用不需要交互的
            doKnbNormal(cnbJsHost, key, json, callback, callbackId, true);
        }
    }

    protected void doKnbForSubscribe(CNBJsHost cnbJsHostSubs,CNBJsHost cnbJsHost, String key,
                                     JSONObject args, CNBCallback callback, String callbackId) {
        //重新给context强赋值
        cnbJsHostSubs.setContext(cnbJsHost.getContext());

        //在这里开始做注册与反注册的操作
        doKnbNormal(cnbJsHostSubs, key, args, callback, callbackId, true);

        cnbJsHostSubs.setContext(null);
    }

    /**
     * Passes skipStore as false, so the handler is kept on the host, unlike subscription and
     * direct view calls.
     */
    public void doKnbForContainer(CNBJsHost cnbJsHost, String key,
                          JSONObject args, CNBCallback callback, String callbackId) {
        //其他界面调用不需要交互的
        doKnbNormal(cnbJsHost, key, args, callback, callbackId, false);
    }

    /**
     * Replays the call saved by the view or capture branch, so those fields must already be set.
     */
    public void doKnbForChoose() {
        doKnbNormal(cnbJsHost, method, argJson, cnbCallback, callbackId, false);
    }

    public void doKnbNormal(CNBJsHost cnbJsHost, String key, JSONObject args, CNBCallback callback,
                            String callbackId, Boolean skipStore/**是否跳过存jsHandler*/) {
        // The handler's args are set again to both the string and the parsed JSON; any exception
        // while doing so is ignored.
        BaseJsHandler baseJsHandler = (BaseJsHandler)JsHandlerFactory.createJsHandler(cnbJsHost, key, args.toString(), callbackId);
        if (baseJsHandler != null) {
            try {
                baseJsHandler.jsBean().args = args.toString();
                baseJsHandler.jsBean().argsJson = args;
            } catch (Exception e) {

            }
            // The callback is registered under callbackId before exec runs.
            cnbJsHost.putCNBCallback(callbackId, callback);
            if (!skipStore) {
                cnbJsHost.putJsHandler(baseJsHandler);
            }
            baseJsHandler.exec();
        } else {
            // A null handler, such as for an unknown method name, is reported to the callback as
            // "no jsHandler".
            callback.callbackFail("no jsHandler");
        }
    }
}
