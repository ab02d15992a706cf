/*
 * Routes a Picasso bridge request to a KNB JS handler. Both excPicasso overloads read "method" and
 * "args", tag the args with "isPicasso", and build a handler with the Picasso callback id. They
 * then pass it to doKnb, which stores the wrapped callback on the JS host before running the
 * handler. Failures reach the caller through PicassoCNBCallback.callbackFail.
 */
package com.dianping.bridge.helper

import com.dianping.base.PicassoCNBVCHost
import com.dianping.bridge.callback.CNBCallback
import com.dianping.bridge.callback.PicassoCNBCallback
import com.dianping.bridge.jshost.CNBJsHost
import com.dianping.picassocontroller.bridge.PCSCallback
import com.dianping.picassocontroller.vc.PCSHost
import com.dianping.titans.js.jshandler.BaseJsHandler

import org.json.JSONException
import org.json.JSONObject

object PicassoKnbBridgeHelper {

    @Throws(JSONException::class)
    fun excPicasso(pcsHost: PCSHost, argument: JSONObject, callback: PCSCallback) {
        val method = argument.getString("method")
        val args = argument.getString("args")

        val cnbPicassoCallBack = PicassoCNBCallback(callback)
        if (method != null) {
            // This overload builds a new host bound to the Picasso host's context, while the other
            // reuses the fragment's host.
            val cnbJsHost = CNBJsHost()
            cnbJsHost.setContext(pcsHost.getContext())
            // "args" must hold JSON object text, or JSONObject throws the declared JSONException.
            val argsJson = JSONObject(args)
            argsJson.put("isPicasso", true)
            val jsBridge = KnbBridgeHelper.createJsHandler(cnbJsHost, method, argsJson, callback.getCallbackId())
            if (jsBridge == null) {
                cnbPicassoCallBack.callbackFail("no jsHandler")
                return
            }
            // The callback is keyed by the handler's own jsBean callback id, so replies from the
            // handler find it.
            if (!doKnb(cnbJsHost, jsBridge, jsBridge.jsBean().callbackId, cnbPicassoCallBack)) {
                cnbPicassoCallBack.callbackFail("jsHandler do error")
            }
        } else {
            cnbPicassoCallBack.callbackFail("method error")
        }
    }

    fun excPicasso(picassoCNBVCHost: PicassoCNBVCHost, argument: JSONObject, callback: PCSCallback) {
        val method = argument.getString("method")
        val args = argument.getString("args")
        // A missing "source" falls back to 0 and is passed on through setSource.
        val resource = if (argument.has("source")) argument.getInt("source") else 0

        val cnbPicassoCallBack = PicassoCNBCallback(callback)
        cnbPicassoCallBack.setSource(resource)
        if (method != null) {
            val argsJson = JSONObject(args)
            argsJson.put("isPicasso", true)
            // If the fragment or its JS host is null, this throws NullPointerException.
            val cnbJsHost = picassoCNBVCHost.getPicassoFragment()!!.getCnbJsHost()!!
            val jsBridge = KnbBridgeHelper.createJsHandler(cnbJsHost, method, argsJson, callback.getCallbackId())
            if (jsBridge == null) {
                cnbPicassoCallBack.callbackFail("no jsHandler")
                return
            }
            if (!doKnb(cnbJsHost, jsBridge, jsBridge.jsBean().callbackId, cnbPicassoCallBack)) {
                cnbPicassoCallBack.callbackFail("jsHandler do error")
            }
        } else {
            cnbPicassoCallBack.callbackFail("method error")
        }
    }

    // Registers the callback under the given id on the host, then runs the handler.
    fun doKnb(cnbJsHost: CNBJsHost, bridge: BaseJsHandler, callBackId: String, callBack: CNBCallback): Boolean {
        // Registering before exec lets a handler that replies synchronously find its callback.
        cnbJsHost.putCNBCallback(callBackId, callBack)
        bridge.exec()
        return true
    }
}
