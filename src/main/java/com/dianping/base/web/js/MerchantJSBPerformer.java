/*
 * Serves web-page bridge calls for the merchant app. getUserInfo gathers the account token, union
 * id, user id, push token, device id and shop data into one JSON object and returns it through the
 * handler's callback. Logout is handed to an intent helper. Photo uploads go to the shared
 * web-view upload store, with a fresh MApi-based uploader for each call.
 */
package com.dianping.base.web.js;

import android.net.Uri;

import com.dianping.app.StatisticManager;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.web.upload.PhotoUploadStoreByMapi;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.util.DeviceUtils;
import com.dianping.util.Log;
import com.dianping.util.TextUtils;
import com.dianping.utils.B2CAccountSwitch;
import com.dianping.utils.IntentUtils;
import com.meituan.android.paladin.b;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantJSBPerformer extends BaseJSBPerformer {
    static {
        b.a("2dceb94adee746c0ff5f8ca32ac437c1");
    }

    @Override
    public void getUserInfo(IJSHandlerDelegate<TTUserInfo> delegate) {

        // The account service supplies the token, shop account id and user type below, so it is
        // fetched once and reused.
        DefaultAccountService accountService = MerBaseApplication.instance().accountService();

        TTUserInfo userInfo = new TTUserInfo();

        String token = accountService.token();
        // The token is copied into the model only when non-empty, yet it is also written under
        // "edper" below without that check.
        if (!TextUtils.isEmpty(token)) {
            userInfo.token = token;
        }
        String unionid = StatisticManager.getInstance().getUnionId();
        userInfo.unionId = unionid;

        // Concatenation turns the user id into a string field.
        userInfo.userId = B2CAccountSwitch.getInstance().getUserId() + "";
        // Fields put after writeToJSON exist only in the JSON sent to the page, not in the
        // TTUserInfo model.
        JSONObject jsonObject = userInfo.writeToJSON();
        try {
            jsonObject.put("pushToken", Push.getToken(NovaApplication.instance()));
            jsonObject.put("dpid", DeviceUtils.dpid());
            jsonObject.put("edper", token);
            jsonObject.put("shopId", MerBaseApplication.instance().shopConfig().shopId());
            jsonObject.put("shopAccountId", accountService.shopAccountId());
            jsonObject.put("userType", accountService.userType());
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        ((BaseJsHandler) delegate).jsCallback(jsonObject);
    }



    /**
     * The share handler resolves this fixed scheme URI instead of the base performer's default.
     */
    protected Uri shareUri() {
        return Uri.parse("dpmer://shareto");
    }

    @Override
    public void logout(IJSHandlerDelegate<TTResult> delegate) {
        // Only starts the logout flow; no result is reported back through the delegate.
        IntentUtils.logout(delegate.getContext());
    }

    @Override
    protected void startUpload(List<JSONObject> uploadList, JsHandler jsHandler) {
        // Each call builds a new PhotoUploadStoreByMapi, so its uploadUrl state belongs to this
        // upload batch only.
        WebViewUploadPhotoStore.instance().startUpload(uploadList, jsHandler,  new PhotoUploadStoreByMapi());
    }
}
