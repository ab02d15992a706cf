/*
 * Reports the active network's type and subtype to JavaScript, as the integer values NetworkInfo
 * returns for them.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class GetNetworkTypeJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("aabc3297c72e2e2f8afa4994a9035210");
    }

    @Override
    public void exec() {
        JSONObject result = new JSONObject();

        try {
            ConnectivityManager cm = (ConnectivityManager) jsHost().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // With no connectivity service or no active network, neither key is set and the
                // caller gets an empty object. Any exception along the way is swallowed and
                // produces the same empty object.
                if(info != null) {
                    result.put("type",info.getType());
                    result.put("subType",info.getSubtype());
                }
            }

        } catch (Exception e) {
        }

        jsCallback(result);
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
