/*
 * Logs in through the QQ SDK. sso checks that the QQ app is installed, reads app_key, scope and
 * ssourl from the dianping URL, and starts the Tencent login with this object as the IUiListener.
 * The SDK answers through onComplete, onError or onCancel, and each reports FEED_QZONE to the
 * listener. On success, ssourl is added to the JSON response under "sso_url".
 */
package com.dianping.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSSOLogin extends AbstractSSOLogin implements IUiListener {

    private String ssourl;
    public static boolean isSupportQQ(Context context) {
        try {
            // getPackageInfo throws when the package is absent; any exception counts as not
            // installed.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void sso(String url, Activity activity) {
        // When the app is missing, only a toast is shown and the listener is not called.
        if(!isSupportQQ(activity)){
            showToast(activity, "您未安装QQ,请安装后再试", Toast.LENGTH_LONG);
            return;
        }
        
        Uri dpuri = Uri.parse(url);
        String APP_ID = dpuri.getQueryParameter("app_key");
        String SCOPE = dpuri.getQueryParameter("scope");
        // Kept so that onComplete can attach it to the response.
        ssourl = dpuri.getQueryParameter("ssourl");

        Tencent mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        mTencent.login(activity, SCOPE, this);
    }

    @Override
    public void callback(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onComplete(Object response) {
        // The response is cast to JSONObject. With org.json, putting a null ssourl removes the
        // "sso_url" key, and a JSONException leaves the response as it was.
        JSONObject object = (JSONObject) response;
        try {
            object.put("sso_url", ssourl);
        } catch (JSONException e) {
            //no-op
        }
        if (mListener != null) {
            mListener.onSSOLoginSucceed(FEED_QZONE, object);
        }
    }

    @Override
    public void onError(UiError e) {
        if (mListener != null) {
            mListener.onSSOLoginFailed(FEED_QZONE);
        }
    }

    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onSSOLoginCancel(FEED_QZONE);
        }
    }

    private void showToast(Context context, String msg, int showtime) {
        Toast toast = Toast.makeText(context, msg, showtime);
        toast.show();
    }
}
