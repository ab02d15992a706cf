/*
 * Returns results to a script-side callback: each instance keeps a container id and a callback id,
 * and every outcome method tags the result with a type string before dispatching it. The host for
 * the container is looked up again on every dispatch, so one callback can report several times.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.picassocontroller.jse.JsEngineDispatcher;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;

import org.json.JSONObject;

public class PicassoCallback {

    static {
        com.meituan.android.paladin.b.a("564428f9d055c9c1afca9f66803636c8");
    }

    private final String callbackId;
    private final String containerId;

    public PicassoCallback(String containerId, String callbackId) {
        this.containerId = containerId;
        this.callbackId = callbackId;
    }

    /**
     * Reports the same "success_complete" type as onSuccessComplete.
     */
    public void onComplete(JSONObject result) {
        onSuccessComplete(result);
    }

    public void onSuccessComplete(JSONObject result) {
        dispatch(result, "success_complete");
    }

    public void onFail(JSONObject result) {
        dispatch(result, "fail");
    }

    public void onAction(JSONObject result) {
        dispatch(result, "action");
    }

    private void dispatch(JSONObject result, String type) {
        // If no host is registered for the container, the result is dropped without any error.
        PicassoHost host = PicassoHostRegistry.getHost(containerId);
        if (host == null) {
            return;
        }
        JsEngineDispatcher.dispatchCallback(host, callbackId, result, type);
    }

    public String getCallbackId() {
        return callbackId;
    }
}
