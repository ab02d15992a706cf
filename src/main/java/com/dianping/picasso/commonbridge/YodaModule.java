/*
 * Lets Picasso script start a verification flow for a ticket and receive its outcome through a
 * callback. startVerify first resolves a style resource. It then builds a listener that turns
 * success into a JSON result holding the ticket and response code, and turns cancel or error into
 * onFail(null). Finally it starts YodaConfirm on the host's activity. A failure to start is routed
 * through the same listener's onError, so the callback still fires on that path.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YodaModule 负责 Picasso 与验证码的交互
 */
@Keep
@PCSBModule(name = "yoda")
public class YodaModule {
    static {
        PaladinResources.register("239e7927b65038657a87179f38139ddf");
    }

    /**
     * Argument model filled from the script call; a non-zero styleResourceId takes precedence over
     * styleResourceName.
     */
    @PCSModel
    @Keep
    public static class YodaArgument {
        /**
         * Yoda request code.
         */
        public String ticket;
        /**
         * Yoda style resource name in host project.
         */
        public String styleResourceName;
        /**
         * Yoda style resource id in host project.
         */
        public int styleResourceId;
    }

    @PCSBMethod(name = "startVerify")
    @Keep
    public void startVerify(PicassoHost pcsHost, final YodaArgument arg, final PicassoCallback callback) {
        NovaCodeLog.log(YodaModule.class, "checkVerify: requestCode = " + arg.ticket);

        // Stays -1 when neither a non-zero id nor a name is given. getIdentifier returns 0 when
        // the name matches no style, and that 0 is passed on as is.
        int styleResourceId = -1;
        if (arg.styleResourceId != 0) {
            styleResourceId = arg.styleResourceId;
        } else if (!TextUtils.isEmpty(arg.styleResourceName)) {
            styleResourceId = pcsHost.getContext().getResources().getIdentifier(arg.styleResourceName, "style",
                    pcsHost.getContext().getPackageName());
        }

        final YodaResponseListener yodaResponseListener = new YodaResponseListener() {
            @Override
            public void onYodaResponse(final String requestCode, final String responseCode) {
                try {
                    JSONObject object = new JSONObject();
                    // The result echoes the ticket from the argument, not the listener's
                    // requestCode.
                    object.put("ticket", arg.ticket);
                    object.put("responseCode", responseCode);
                    callback.onComplete(object);
                    NovaCodeLog.log(YodaModule.class, "YodaConfirm sucess: requestCode = " + requestCode + " responseCode = " + responseCode);
                } catch (JSONException e) {
                    NovaCodeLog.log(YodaModule.class, "YodaConfirm fail: requestCode = " + requestCode + " responseCode = " + responseCode);
                    callback.onFail(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(String requestCode) {
                callback.onFail(null);
                NovaCodeLog.log(YodaModule.class, "YodaConfirm fail: requestCode = " + requestCode);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                callback.onFail(null);
                int errorCode = error.code;
                String errMsg = error.message;
                NovaCodeLog.log(YodaModule.class, "YodaConfirm error: requestCode = " + requestCode + " errorCode = " + errorCode + " errMsg = " + errMsg);
            }
        };

        try {
            // The host context is cast to FragmentActivity; if it is not one, the
            // ClassCastException is caught below like any other start failure.
            YodaConfirm.create((FragmentActivity) pcsHost.getContext(), yodaResponseListener)
                    .setStyleRes(styleResourceId)
                    .start(arg.ticket);
        } catch (Exception e) {
            e.printStackTrace();
            // A default-constructed Error is passed so the script's callback still receives
            // onFail; onError reads its code and message only for logging.
            yodaResponseListener.onError(arg.ticket, new com.meituan.android.yoda.retrofit.Error());
        }
    }

}
