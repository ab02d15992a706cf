/*
 * Reports a task's outcome back to JavaScript. success, fail and action each wrap their status
 * word in a {"status": ...} object and pass it, with the payload, to the named host's
 * invokeCallback under the stored callback id. The call always runs on the JS engine thread. The
 * host is looked up by name when the report starts and again when it is delivered, so a host that
 * is gone at either point turns the report into a silent no-op.
 */
package com.dianping.quakerbird.controller.bridge;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.quakerbird.QBService;
import com.dianping.quakerbird.controller.jse.JsEngineRegistry;
import com.dianping.quakerbird.controller.task.TaskHost;

import org.json.JSONObject;

public class BridgeCallback {

    private final String hostName;

    private final String callbackId;

    static {
        com.meituan.android.paladin.b.a("04f8f3e46002bc99c29fdd06af5cf703");
    }

    public BridgeCallback(String hostname, String callbackId) {
        this.hostName = hostname;
        this.callbackId = callbackId;
    }

    public void success(JSONObject jsonObject) {
        notifyStatus(jsonObject, "success");
    }

    public void fail(JSONObject jsonObject){
        notifyStatus(jsonObject, "fail");
    }

    public void action(JSONObject jsonObject) {
        notifyStatus(jsonObject, "action");
    }

    private void notifyStatus(JSONObject jsonObject, final String status) {
        // A null payload becomes an empty object, so the JS side always receives an object.
        final JSONObject json = jsonObject == null ? new JSONObject() : jsonObject;
        TaskHost host = QBService.instance().getHost(hostName);
        if (host == null) {
            return;
        }
        // Deliver directly when already on the JS engine thread, otherwise hop onto it
        if (JsEngineRegistry.getInstance(host.getContext()).isJsThread()) {
            dispatchResult(new JSONBuilder().put("status", status).toJSONObject(), json);
        } else {
            JsEngineRegistry.getInstance(host.getContext()).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    dispatchResult(new JSONBuilder().put("status", status).toJSONObject(), json);
                }
            });
        }

    }

    private void dispatchResult(final JSONObject status, final JSONObject json) {
        // The host is looked up again because a posted runnable may run after the host has been
        // removed from QBService.
        TaskHost host = QBService.instance().getHost(hostName);
        if (host == null) {
            return;
        }
        host.invokeCallback(callbackId, status, json);
    }

    public String getCallbackId() {
        return callbackId;
    }


}
