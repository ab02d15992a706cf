/*
 * Collects the signed-in identity for the page: the token under "edper" when it is non-empty, then
 * the device dpid, user id, shop id, shop account id and user type. The callback is made on every
 * path; it carries an empty object when the application returns no account service.
 */
package com.dianping.web.zeus.jshandler;

import android.text.TextUtils;

import com.dianping.accountservice.AccountService;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.util.Log;
import com.dianping.utils.DeviceUtils;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject jsonObject = new JSONObject();
        // The token and user id come from the service registered on the application object under
        // "account". The shop fields come from MerApplication's own instance instead.
        AccountService accountService = (AccountService) ((DPApplication) mJsHost.getContext().getApplicationContext()).getService("account");
        if (accountService != null) {
            // If a put throws, filling stops at that point, and the fields already added are still
            // sent.
            try {
                String token = accountService.token();
                if (!TextUtils.isEmpty(token)) {
                    jsonObject.put("edper", token);
                }
                jsonObject.put("dpid", DeviceUtils.dpid());
                jsonObject.put("userId", accountService.id());
                jsonObject.put("shopId", MerApplication.instance().shopConfig().shopId());
                jsonObject.put("shopAccountId", MerApplication.instance().accountService().shopAccountId());
                // Appending "" sends the user type to the page as a string, not a number.
                jsonObject.put("userType", MerApplication.instance().accountService().userType() + "");

            } catch (JSONException e) {
                Log.e(e.toString());
            }
        }
        jsCallback(jsonObject);
    }
}
