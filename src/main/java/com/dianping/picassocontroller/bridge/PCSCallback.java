/*
 * Lets Java bridge code answer a pending JavaScript callback, found by its host id and callback
 * id. Each send method tags the JSON payload with a status from CallBackConstants and passes it to
 * bridgeCallback. bridgeCallback looks up the host when the result is sent and gives the result to
 * JsEngineDispatcher.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.picassocontroller.jse.JsEngineDispatcher;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class PCSCallback {
    static {
        b.a("564428f9d055c9c1afca9f66803636c8");
    }

    private final String hostId;
    private final String callbackId;

    public PCSCallback(String hostId, String callbackId) {
        this.hostId = hostId;
        this.callbackId = callbackId;
    }


    /**
     * Behaves the same as sendSuccessComplete and sends the final success status.
     */
    public void sendSuccess(JSONObject arg) {
        sendSuccessComplete(arg);
    }

    public void sendSuccessComplete(JSONObject arg) {
        bridgeCallback(arg, CallBackConstants.COMPLETE_STATUS);
    }

    public void sendSuccessNext(JSONObject arg) {
        bridgeCallback(arg, CallBackConstants.SUCCESS_STATUS);
    }

    public void sendFail(JSONObject arg) {
        bridgeCallback(arg, CallBackConstants.FAIL_STATUS);
    }

    /**
     * Sends the action status, not the success-next status that sendSuccessNext uses.
     */
    public void sendNext(JSONObject arg) {
        bridgeCallback(arg, CallBackConstants.ACTION_STATUS);
    }

    private void bridgeCallback(JSONObject arg, String status) {
        PicassoHost host = PicassoHostRegistry.getHost(hostId);
        // If the registry no longer holds the host, the result is silently dropped.
        if (host == null) {
            return;
        }
        JsEngineDispatcher.dispatchCallback(host, callbackId, arg, status);
    }

    public String getCallbackId() {
        return callbackId;
    }
}
