/*
 * Bridge module "moduleShare" whose two methods run on the host's main thread and pass the type,
 * title, desc, url and image fields to the ShareManager singleton. The outcome comes back through
 * a ShareListener and is relayed to the callback as JSON with type, status ordinal and
 * errorString. share passes false as the seventh argument and enables capture only for an
 * IndexedProtocol host with "animated" true, binding the capture provider first. directShare
 * passes true and the raw "animated" flag.
 */
package com.dianping.picassomodule.module;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.dianping.picassomodule.utils.ShareListener;
import com.dianping.picassomodule.utils.ShareManager;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.meituan.android.paladin.Paladin;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleShare", isExported = true)
public class PMShareModule {
    // Paladin class registration
    static {
        Paladin.record("4af544d9dc0d17c0ad8d3d70704a97bd");
    }

    @PCSBMethod
    public void share(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // capture stays false for any host that is not an IndexedProtocol, whatever
                // "animated" says, so the capture provider is bound only when capture will
                // actually be requested.
                boolean capture = false;
                if (host instanceof IndexedProtocol) {
                    capture = jsonObject.optBoolean("animated");
                    if (capture) {
                        ((IndexedProtocol) host).getBridge().bindCaptureProvider();
                    }
                }
                ShareManager.getInstance().share(host.getContext(), jsonObject.optInt("type"), jsonObject.optString("title"), jsonObject.optString("desc"), jsonObject.optString("url"), jsonObject.optString("image"), false, capture, new ShareListener() {
                    @Override
                    public void onShare(int type, DMConstant.ShareResultStatus status, String errorString) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", type);
                            // The status is sent as its enum ordinal, so reordering the
                            // ShareResultStatus constants changes the numbers the script side
                            // receives.
                            jsonObject.put("status", status.ordinal());
                            jsonObject.put("errorString", errorString);
                            // The callback sits inside the try, so if any put throws, the caller
                            // gets no result at all.
                            callback.onComplete(jsonObject);
                        } catch (JSONException e) {
                            // ignore
                        }
                    }
                });
            }
        });
    }

    @PCSBMethod
    public void directShare(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Passes true instead of false and forwards "animated" unchecked, without binding
                // a capture provider and without any host type check.
                ShareManager.getInstance().share(host.getContext(), jsonObject.optInt("type"), jsonObject.optString("title"), jsonObject.optString("desc"), jsonObject.optString("url"), jsonObject.optString("image"), true, jsonObject.optBoolean("animated"), new ShareListener() {
                    @Override
                    public void onShare(int type, DMConstant.ShareResultStatus status, String errorString) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", type);
                            jsonObject.put("status", status.ordinal());
                            jsonObject.put("errorString", errorString);
                            callback.onComplete(jsonObject);
                        } catch (JSONException e) {
                            //ignore
                        }
                    }
                });
            }
        });
    }
}
