/*
 * Runs single sign-on through the MzAuthenticator OAuth SDK. sso reads its settings from query
 * parameters of the given URL, asks for an implicit token with the "uc_basic_info" scope, and on
 * success appends the token fields to the "ssourl" parameter before passing it to the listener; an
 * error is passed on as a cancel. Both results use request code 256.
 */
package com.dianping.base.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dianping.sso.AbstractSSOLogin;

import sdk.meizu.auth.MzAuthenticator;
import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.OAuthToken;
import sdk.meizu.auth.callback.ImplictCallback;

public class MeizuSSOLogin extends AbstractSSOLogin {
    @Override
    public void callback(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void sso(String url, Activity activity) {
        Uri uri = Uri.parse(url);
        String app_key = uri.getQueryParameter("app_key");
        final String ssourl = uri.getQueryParameter("ssourl");
        String redirect_uri = uri.getQueryParameter("weboauthurl");

        MzAuthenticator mAuthenticator = new MzAuthenticator(app_key, redirect_uri);
        mAuthenticator.requestImplictAuth(getActivity(),"uc_basic_info", new ImplictCallback() {
            @Override
            public void onError(OAuthError error) {
                if (mListener != null) {
                    mListener.onSSOLoginCancel(256);
                }
            }

            @Override
            public void onGetToken(OAuthToken token) {
                String access_token = token.getAccessToken();
                String expires_in = token.getExpireIn();
                String open_id = token.getOpenId();

                // Fields are appended straight after ssourl with no separator, so ssourl is
                // expected to end in "?" or "&" already.
                StringBuilder url = new StringBuilder(ssourl);
                url.append("token=").append(access_token);
                url.append("&expires_in=").append(expires_in);
                url.append("&openid=").append(open_id);
                url.append("&source=" + 1);
                if (mListener != null) {
                    mListener.onSSOLoginSucceed(256, url);
                }
            }
        });
    }
}
