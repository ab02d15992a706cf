/*
 * Starts a WeChat login. sso reports FEED_WEIXIN failure when WeChat is missing or cannot do SSO.
 * Otherwise it saves a random state (and, unless the bind flag is set, the callback URL) to shared
 * preferences and sends a SendAuth request. The result is not delivered through callback, which is
 * empty. Without the bind flag, the activity is finished with a result code.
 */
package com.dianping.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dianping.sso.utils.WXSSOHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.UUID;

public class WXSSOLogin extends AbstractSSOLogin {
    private IWXAPI wxAPI;

    @Override
    public void sso(String url, Activity activity) {
        Uri dpuri = Uri.parse(url);
        String scope = dpuri.getQueryParameter("scope");
        String callback = dpuri.getQueryParameter("callback");
        //判断是否安装微信
        if (!WXSSOHelper.isWXAppInstalled(activity)) {
            if (mListener != null) {
                mListener.onSSOLoginFailed(FEED_WEIXIN);
            }
            return;
        }
        //判断api版本
        if (!WXSSOHelper.isSupportSSO(activity)) {
            if (mListener != null) {
                mListener.onSSOLoginFailed(FEED_WEIXIN);
            }
            return;
        }

        // A random UUID is stored under "wxssologinstate" so that a later response can be matched
        // to this request.
        String state = UUID.randomUUID().toString();
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putString("wxssologinstate", state);
        // The callback URL is stored only when "wxssobindtag" is false.
        if (!sp.getBoolean("wxssobindtag",false)) {
            edit.putString("wxssologincallbackurl", callback);
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        edit.apply();

        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        req.openId = "YOUR_WEIXIN_APP_ID";
        wxAPI = WXSSOHelper.getWXAPI(activity);
        wxAPI.sendReq(req);

        // The same bind flag decides whether the calling activity is closed after the request is
        // sent.
        if (!sp.getBoolean("wxssobindtag",false)) {
            //结束activity，以便在回调页面得到回调activity
            activity.setResult(64033);
            activity.finish();
        }
    }

    @Override
    public void callback(int requestCode, int resultCode, Intent data) {

    }
}
