/*
 * Switches the hosting tab screen to the tab at "index" when the page sits inside a
 * MerchantTabActivity. A missing or negative index, or any other host, gets {"status":"fail"}.
 * Success gets a plain callback.
 */
package com.dianping.base.web.js;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTabJsHandler extends BaseJsHandler {
    static {
        com.meituan.android.paladin.b.a("2758d39c1bf498a0cf0f672b569d47c3");
    }

    @Override
    public void exec() {
        JSONObject result = new JSONObject();
        try {
            // The -1 default sends a missing "index" to the fail branch; there is no upper bound
            // here, so setSelectedTab receives any non-negative value.
            int index = jsBean().argsJson.optInt("index", -1);
            if (index < 0) {
                result.put("status", "fail");
                jsCallback(result);
            } else if (jsHost().getContext() instanceof MerchantTabActivity) {
                ((MerchantTabActivity) jsHost().getContext()).setSelectedTab(index);
                jsCallback();
            } else {
                result.put("status", "fail");
                jsCallback(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
