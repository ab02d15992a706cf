/*
 * Answers a page's request for app identity. The package name picks an appName and appScheme pair
 * from four known packages. Every reply also carries the version name, and the package name as
 * bundleId.
 */
package com.dianping.base.web.js;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.paladin.Paladin;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoJsHandler extends BaseJsHandler {
    static {
        Paladin.record("286d8524c36885ae4c46ea8e4608210a");
    }

    @Override
    public void exec() {
        try {
            JSONObject jsonObject = new JSONObject();
            String name = DPApplication.instance().getPackageName();
            // A package other than these four gets neither appName nor appScheme, so the page must
            // handle their absence.
            if("com.dianping.dppos".equals(name)){
                jsonObject.put("appName","dpmer");
                jsonObject.put("appScheme","dpmer");
            }else if("com.dianping.iris".equals(name)){
                jsonObject.put("appName","dpiris");
                jsonObject.put("appScheme","dpiris");
            }else if("com.dianping.crm".equals(name)){
                jsonObject.put("appName","apollo");
                jsonObject.put("appScheme","dpcrm");
            } else if ("com.dianping.dpposwed".equals(name)) {
                jsonObject.put("appName","wedmerchant");
                jsonObject.put("appScheme","dpwedmer");
            }
            // For example, a com.dianping.iris build replies
            // {"appName":"dpiris","appScheme":"dpiris","appVersion":<version>,"bundleId":"com.dianping.iris"}.
            jsonObject.put("appVersion", DeviceInfo.getVersionName());
            jsonObject.put("bundleId",name);
            jsCallback(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
