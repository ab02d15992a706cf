/*
 * Switches the hosting MerchantTabActivity to the tab at the page's "index" and acknowledges with
 * an empty callback. A missing index (which defaults to -1), a negative index, or a host that is
 * not a tab activity gets "status":"fail". No upper bound is checked here; the value goes straight
 * to setSelectedTab.
 */
package com.dianping.web.zeus.jshandler;

import android.content.Context;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTabJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject ret = new JSONObject();
        try {
            int position = jsBean().argsJson.optInt("index", -1);
            if (position < 0) {
                ret.put("status", "fail");
                jsCallback(ret);
                return;
            }
            Context context = jsHost().getContext();
            if (context instanceof MerchantTabActivity) {
                MerchantTabActivity merchantActivity = (MerchantTabActivity) context;
                merchantActivity.setSelectedTab(position);
                jsCallback();
            } else {
                ret.put("status", "fail");
                jsCallback(ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
