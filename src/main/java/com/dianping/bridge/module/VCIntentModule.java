/*
 * Lets Picasso JS pages open another page for a result and return a result to their opener.
 * openSchemeForResult registers a result listener on the host and then launches the scheme with
 * request code 101. The opened page calls setResult, which stores its arguments as JSON text under
 * ResultData. When that page finishes, the listener parses the text and passes it to the opener's
 * callback.
 */
package com.dianping.bridge.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picasso页面跳转级联
 */

@PCSBModule(stringify = true)
@Keep
public class VCIntentModule {

    /**
     * Shared by the launch and the listener filter, so results for other request codes are
     * ignored.
     */
    private static final int REQ_OPENSCHEME_FOR_RESULT = 101;

    /**
     * 接收JS的跳转信息，打开一个新页面，并带着预先定制的参数
     *
     * @param vcHost
     * @param args
     * @param callback
     */
    @PCSBMethod(name = "openSchemeForResult")
    @Keep
    public void openSchemeForResult(final PCSHost vcHost, final JSONObject args, final PCSCallback callback) {
        if (!(vcHost instanceof PicassoVCHost)) {
            callback.sendFail(new JSONBuilder()
                    .put("errMsg", "Only support in PicassoVCHost")
                    .toJSONObject());
            return;
        }
        String scheme = args.optString("scheme");
        String prefill = args.optString("info");//透传的参数存放，可用来打开一个新界面时携带参数
        boolean external = args.optBoolean("external");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(scheme));
            if (!TextUtils.isEmpty(prefill)) {
                intent.putExtra("IntentData", prefill);
            }
            // Unless external is true, the intent is limited to this app's package, so only its
            // own activities can handle the scheme.
            if (!external) {
                intent.setPackage(vcHost.getContext().getPackageName());
            }

            ((PicassoVCHost) vcHost).addOnActivityResult(new PicassoVCHost.ActivityResultListener() {
                @Override
                public void onActivityResult(int reqCode, int resCode, Intent data) {
                    if (reqCode == REQ_OPENSCHEME_FOR_RESULT && data != null) {
                        String result = data.getStringExtra("ResultData");//返回信息的接受
                        try {
                            // A missing or non-JSON ResultData still reports success, with an
                            // empty object.
                            callback.sendSuccess(result == null ? new JSONObject() : new JSONObject(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.sendSuccess(new JSONObject());
                        }
                    }
                }
            });

            ((Activity) vcHost.getContext()).startActivityForResult(
                    intent, REQ_OPENSCHEME_FOR_RESULT);
        } catch (Exception e) {
            // A launch failure, such as no activity for the scheme or a context that is not an
            // Activity, reports failure with no payload.
            e.printStackTrace();
            callback.sendFail(null);
        }
    }
    /**
     * 返回结果给跳转来源方JS
     *
     * @param vcHost
     * @param args
     * @param callback
     */
    @PCSBMethod(name = "setResult")
    @Keep
    public void setResult(PCSHost vcHost, JSONObject args, PCSCallback callback) {
        // The result is only delivered to the opener once this activity finishes, which this
        // method does not do.
        if (!(vcHost.getContext() instanceof Activity)) {
            callback.sendFail(new JSONBuilder().put("errMsg", "Only support in Activity").toJSONObject());
            return;
        }
        Intent intent = new Intent();
        if (args != null) {
            intent.putExtra("ResultData", args.toString());//传回的数据包装固定
        }
        ((Activity) vcHost.getContext()).setResult(Activity.RESULT_OK, intent);
        callback.sendSuccess(null);
    }
}
