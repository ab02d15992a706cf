/*
 * Turns a JS call into an Android broadcast: the action string becomes the intent action and the
 * data string becomes an extra. The raw arguments are then handed to JsEventDispatcher. JS always
 * gets a callback, and its result holds status "fail" only when an exception was thrown.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.titans.js.JsEventDispatcher;

import org.json.JSONObject;

public class PublishJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("651ed71ca0376c5cd67d6a02b601b630");
    }
    @Override
    public void exec() {
        // Missing keys give "" for action and data, and 0 for level.
        String action = jsBean().argsJson.optString("action");
        String data = jsBean().argsJson.optString("data");
        int level = jsBean().argsJson.optInt("level", 0);
        JSONObject result = new JSONObject();

        try {
            Context context = jsHost().getContext();
            Intent intent = new Intent(action);
            // setPackage limits a normal broadcast to receivers inside this app's package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("data", data);
            // level 1 keeps the broadcast inside the app process
            if (level == 1) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                context.sendBroadcast(intent);
            }
            // This runs only if sending the broadcast did not throw.
            JsEventDispatcher.publish(jsBean().argsJson);
        } catch (Exception e) {
            try {
                result.put("status", "fail");
            } catch (Exception ignore) {
            }
        }
        // After a successful send the result is an empty JSONObject.
        jsCallback(result);

    }

    @Override
    public int jsHandlerType() {
        return 1;
    }

}
