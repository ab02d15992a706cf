/*
 * Logs in through the Weibo SDK. sso reads ssourl, type and app_key from the dianping URL, takes
 * the redirect URL from ssourl or from weboauthurl, and starts authorization through an SsoHandler
 * built from an AuthInfo. The host must forward the activity result to callback, which passes it
 * to that same handler, so sso has to run first. The outcome reaches the listener as
 * FEED_SINA_WEIBO; on success, ssourl is added to the token bundle.
 */
package com.dianping.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaSSOLogin extends AbstractSSOLogin implements WeiboAuthListener {

    /**索要权限的列表*/
    public static final String SCOPE = "friendships_groups_read";

    /**封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;
    /** 授权执行类SsoHandler ，它是 SSO 回调的处理类。 */
    private SsoHandler mSsoHandler;
    /**
     * Starts as FEED_SINA_WEIBO and is replaced by the URL's type parameter when that parses as an
     * integer.
     */
    private int mType = FEED_SINA_WEIBO;
    
    private String mSsoUrl;
    
    private AuthInfo  mWeiboAuth; 

    @Override
    public void sso(String url, Activity activity) {
        Uri dpuri = Uri.parse(url);
        mSsoUrl = dpuri.getQueryParameter("ssourl");
        try {
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric type, so
            // the default stays.
            mType = Integer.parseInt(dpuri.getQueryParameter("type"));
        } catch (NumberFormatException e) {
            //type不对，按default处理，不做任何事情
        }

        String redirectUrl = null;
        if (mSsoUrl != null) {
            // The redirect URL is ssourl without its query: "a/b?c=1" gives "a/b", and a value
            // with no '?' is used whole.
            String[] baseUrl = mSsoUrl.split("\\?");
            redirectUrl = baseUrl[0];
        } else {
            // Used only when the URL has no ssourl.
            redirectUrl = dpuri.getQueryParameter("weboauthurl");
        }
        String APP_ID = dpuri.getQueryParameter("app_key");
        mWeiboAuth = new AuthInfo(activity, APP_ID, redirectUrl, SCOPE);
        mSsoHandler = new SsoHandler(activity, mWeiboAuth);
        mSsoHandler.authorize(this);
    }

    @Override
    public void callback(int requestCode, int resultCode, Intent data) {
        /**
         * SSO 授权回调
         */
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Bundle values) {

        if (values != null) {
            // The SSO URL travels with the token bundle under the key "mSsoUrl".
            values.putString("mSsoUrl", mSsoUrl);
        }

        if (mListener != null) {
            // Success is reported with the FEED_SINA_WEIBO constant, not with mType.
            mListener.onSSOLoginSucceed(FEED_SINA_WEIBO, values);
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        if (mListener != null) {
            mListener.onSSOLoginFailed(FEED_SINA_WEIBO);
        }
    }

    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onSSOLoginCancel(FEED_SINA_WEIBO);
        }
    }

}
