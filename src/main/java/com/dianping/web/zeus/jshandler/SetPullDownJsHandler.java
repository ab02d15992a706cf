/*
 * For a MerchantZeusFragment host, installs a pull-to-refresh listener and acknowledges with an
 * empty callback. After that, every pull calls back with "status":"action", so the same callback
 * can fire many times. Other hosts get no listener and no callback.
 */
package com.dianping.web.zeus.jshandler;

import android.webkit.WebView;

import com.dianping.util.Log;
import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.zeus.js.jshandler.BaseJsHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPullDownJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        if(jsHost() instanceof MerchantZeusFragment) {
            ((MerchantZeusFragment) jsHost()).setPullTORefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                @Override
                public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                    JSONObject paramsJson = new JSONObject();
                    try {
                        paramsJson.put("status", "action");
                    } catch (JSONException e) {
                        Log.e("BaseJsHandler", e.toString());
                    }
                    jsCallback(paramsJson);
                }
            });
            jsCallback();
        }
    }

}
