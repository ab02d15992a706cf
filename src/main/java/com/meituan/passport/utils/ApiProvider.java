/*
 * Hands out the passport API clients, each getter calling create() on that API's singleton factory
 * every time it is called, and sends one WeChat avatar refresh request. The refresh builds two
 * JSON strings, one with the WeChat access token and open id and one with the app id set in the
 * static block. It passes both to the open API and runs the resulting observable through a
 * RequestChain bound to the caller's fragment manager.
 */
package com.meituan.passport.utils;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.api.FaceApi;
import com.meituan.passport.api.FaceApiFactory;
import com.meituan.passport.api.OpenApi;
import com.meituan.passport.api.OpenApiFactory;
import com.meituan.passport.api.OperatorApi;
import com.meituan.passport.api.OperatorApiFactory;
import com.meituan.passport.api.UserApi;
import com.meituan.passport.api.UserApiFactory;
import com.meituan.passport.api.VerifyApi;
import com.meituan.passport.api.VerifyApiFactory;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.handler.exception.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ApiProvider {

    /**
     * Set once in the static block and sent as the appid field of every avatar refresh.
     */
    private static String weixinAppId;

    static {
        PaladinResources.register("ce86170c6c996f29b8b367eeeee515fe");
        weixinAppId = "YOUR_WEIXIN_APP_ID";
    }

    /**
     * No instance is cached here, so each call goes back to the factory's create().
     */
    public static AccountApi getAccountApi() {
        return AccountApiFactory.getInstance().create();
    }

    public static OpenApi getOpenApi() {
        return OpenApiFactory.getInstance().create();
    }

    public static VerifyApi getVerifyApi() {
        return VerifyApiFactory.getInstance().create();
    }

    public static OperatorApi getOperatorApi() {
        return OperatorApiFactory.getInstance().create();
    }

    public static UserApi getUserApi() {
        return UserApiFactory.getInstance().create();
    }

    /** The OAuth bind requests (QQ, WeChat), on the open API. */
    public static OpenApi getApi() {
        return getOpenApi();
    }

    public static FaceApi getFaceApi() {
        return FaceApiFactory.getInstance().create();
    }

    /**
     * Returns without sending anything when activity is null, because the request chain needs that
     * activity's support fragment manager.
     */
    public static void refreshWeixinAvatar2(SuccessCallback callback, ErrorHandler errorHandler,
                                            FragmentActivity activity, String accessToken, String openId) {
        if (activity == null) {
            return;
        }
        // The payload nests the token pair, e.g.
        // {"access_token_result":{"access_token":"t","openid":"o"}}. If building it throws, data
        // stays empty and the request is still sent.
        String data = "";
        try {
            JSONObject accessTokenResult = new JSONObject();
            accessTokenResult.put("access_token", accessToken);
            accessTokenResult.put("openid", openId);

            JSONObject weixin = new JSONObject();
            weixin.put("access_token_result", accessTokenResult);
            data = weixin.toString();
        } catch (JSONException e) {
            //ignore
        }

        String apiParams = "";
        try {
            JSONObject apiObject = new JSONObject();
            apiObject.put("appid", weixinAppId);
            apiParams = apiObject.toString();
        } catch (JSONException e) {
            //ignore
        }

        // Nothing here subscribes to the observable. It goes to the RequestChain with the error
        // handler and success callback, and start() is called only after every setter.
        rx.Observable<Object> observable = getOpenApi().refreshWeixinAvatar(data, apiParams);

        RequestChain.create()
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setErrorHandler(errorHandler)
                .setSuccessCallback(callback)
                .start();
    }
}
