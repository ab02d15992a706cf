/*
 * Supplies the account-related page calls of TitansWebApi. logout sends a logout broadcast, and
 * sendPhotos hands the photo list to the shared WebViewUploadPhotoStore with a
 * PhotoUploadStoreByMapi callback. getUserInfo gathers the token, union id, user id, push token,
 * channel and shop data into one JSON object. It returns that object by casting its callback to
 * BaseJsHandler and calling jsCallback, so the callback passed in must be a BaseJsHandler.
 */
package com.dianping.base.web.js;

import com.dianping.app.StatisticsManager;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.base.web.upload.PhotoUploadStoreByMapi;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.util.DeviceInfo;
import com.dianping.util.Logger;
import com.dianping.util.TextUtils;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.UserAccountManager;
import com.meituan.android.paladin.b;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoJsHandler extends TitansWebApi {

    static {
        b.a("2dceb94adee746c0ff5f8ca32ac437c1");
    }

    @Override
    public void logout(JsCallback<TTResult> jsHost) {
        // This only broadcasts and makes no jsCallback of its own.
        AppNavigator.sendLogoutBroadcast(jsHost.getContext());
    }

    @Override
    protected void sendPhotos(List<JSONObject> photos, JsHandler jsHandler) {
        WebViewUploadPhotoStore.getInstance().startUploadPhotoInfos(photos, jsHandler, new PhotoUploadStoreByMapi());
    }

    @Override
    public void getUserInfo(JsCallback<TTUserInfo> jsHost) {
        DefaultAccountService accountService = MerBaseApplication.instance().accountService();
        TTUserInfo ttUserInfo = new TTUserInfo();
        String token = accountService.getAccountToken();
        // The token goes into TTUserInfo only when it is non-empty, but the edper key below
        // receives it as is.
        if (!TextUtils.isEmpty((CharSequence) token)) {
            ttUserInfo.token = token;
        }
        ttUserInfo.unionId = StatisticsManager.getInstance().getUnionId();
        // Concatenating with an empty string turns the user id into text for the string field.
        ttUserInfo.userId = "" + UserAccountManager.getInstance().getUserId();
        JSONObject json = ttUserInfo.writeToJSON();
        try {
            // These keys are added after writeToJSON. A JSONException skips the remaining puts,
            // but the partial object is still sent to the page.
            json.put("pushToken", PushConfig.getPushToken(NovaApplication.instance()));
            json.put("dpid", DeviceInfo.getChannel());
            json.put("edper", token);
            json.put("shopId", MerBaseApplication.instance().shopConfig().shopId());
            json.put("shopAccountId", accountService.shopAccountId());
            json.put("userType", accountService.userType());
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        ((BaseJsHandler) jsHost).jsCallback(json);
    }
}
