/*
 * Picasso-exported bridge module whose one method, exc, forwards a JS call to the bridge's JS
 * handlers. It first runs and clears any pending KNB init callback. It then posts the real work to
 * the main thread, where it reads "method" and "args" and tags the args with isPicasso. Finally it
 * routes the call through BridgeHelper, using the host's own JsHost or a new BaseJsHost. Results
 * and errors go back through a JsCallback that wraps the Picasso callback.
 */
package com.dianping.bridge;

import android.os.Handler;
import android.support.annotation.Keep;

import com.dianping.base.JsHostPicassoVc;
import com.dianping.bridge.callback.JsCallback;
import com.dianping.bridge.helper.BridgeHelper;
import com.dianping.bridge.jshost.BaseJsHost;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBInitCallback;
import com.sankuai.meituan.android.knb.KNBWebManager;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@PCSBModule(name = "CNB", isExported = true)
public class CNB {

    static {
        b.a("bc1bf92e4bd925fb23bd2051328be013");
    }

    /* This annotation defines name of method in JS */
    @PCSBMethod(name = "exc")
    @Keep
    public void exc(final com.dianping.picassocontroller.vc.PicassoHost host, final JSONObject params, final com.dianping.picassocontroller.bridge.PicassoCallback callback) {
        // The KNB init callback is used once: it is run with the host's context cast to an
        // Activity, which requires that context to be an Activity. It is then cleared, so later
        // calls skip this step.
        KNBInitCallback handlerHolder = KNBWebManager.getInitCallback();
        if (handlerHolder != null) {
            handlerHolder.init((android.app.Activity) host.getContext());
            KNBWebManager.setInitCallback(null);
        }
        // The dispatch runs asynchronously on the main looper, after exc has returned, so handlers
        // and any activity launch run on the UI thread.
        new Handler(host.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsCallback jsCallback = new JsCallback(callback);
                if (params.has("method")) {
                    try {
                        String method = params.getString("method");
                        JSONObject args = new JSONObject();
                        if (params.has("args")) {
                            // "args" is read as a string and parsed again, so it must hold JSON
                            // object text. A malformed value throws JSONException, which is
                            // logged and reported back as an error.
                            args = new JSONObject(params.getString("args"));
                        }
                        // The flag is added to every args object, including the empty one created
                        // when "args" is absent.
                        args.put("isPicasso", true);

                        // A JsHostPicassoVc already owns a JsHost, so its call goes straight to
                        // invokeMethod. Other hosts get a new BaseJsHost and go through
                        // dispatchCommand, which may start CNBActivity, manage subscriptions or
                        // request a permission. In both paths the Picasso callback id becomes the
                        // subscribe key.
                        if (host instanceof JsHostPicassoVc) {

                            BaseJsHost jsHost = ((JsHostPicassoVc) host).getJsHost();
                            BridgeHelper.getInstance().invokeMethod(jsHost, method, args, jsCallback, callback.getCallbackId());
                        } else {
                            BaseJsHost jsHost = new BaseJsHost(host.getContext());
                            BridgeHelper.getInstance().dispatchCommand(jsHost, method, args, jsCallback, callback.getCallbackId(), host.getHostId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsCallback.handleError("args error");
                    }
                } else {
                    // A missing "method" is reported back as an error rather than ignored.
                    jsCallback.handleError("method error");
                }

            }
        });

    }
}
