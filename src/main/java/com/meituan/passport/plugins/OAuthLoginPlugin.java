/*
 * Default OAuth plugin behaviour: builds the intent that opens the OAuth login activity inside the
 * host app's package and reads its result back from the "oauth_result" extra. getAccessToken and
 * isLoggedIn return null and false until a subclass overrides them.
 */
package com.meituan.passport.plugins;

import android.content.Intent;
import android.support.annotation.RestrictTo;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.pojo.OAuthResult;
import com.sankuai.meituan.oauth.OauthResult;

public abstract class OAuthLoginPlugin {

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public Intent buildLoginIntent(String oauthSource) {
        Intent intent = new Intent();
        intent.setClassName(ContextHolder.getContext().getPackageName(), "com.sankuai.meituan.oauth.OauthLoginActivity");
        intent.putExtra("type", oauthSource);
        intent.putExtra("needlogin", true);
        return intent;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public OAuthResult parseOAuthResult(Intent data) {
        // data must not be null here, unlike in readResultString. The extra must be a serialized
        // OauthResult, whose type, access token and openid are copied into the passport
        // OAuthResult.
        OauthResult result = (OauthResult) data.getSerializableExtra("oauth_result");
        if (result == null) {
            return null;
        }
        return new OAuthResult(result.getType(), result.getAccessToken(), result.getOpenId());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public String readResultString(Intent data) {
        if (data != null && data.hasExtra("oauth_result")) {
            // Reads the same key as a string, so it yields a value only when the extra was stored
            // as a String.
            return data.getStringExtra("oauth_result");
        }
        return null;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public String getAccessToken() {
        return null;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isLoggedIn() {
        return false;
    }
}
