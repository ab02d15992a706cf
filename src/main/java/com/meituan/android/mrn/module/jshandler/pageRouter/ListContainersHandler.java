/*
 * Answers the MRN.listContainers JS call by asking the page router for its container list,
 * converting each entry to a JSON object and returning the array through the JS callback; any
 * throwable goes to the error callback instead.
 */
package com.meituan.android.mrn.module.jshandler.pageRouter;

import com.meituan.android.mrn.router.MRNActivityInfo;
import com.meituan.android.paladin.b;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取mrn中所有页面
 */
public class ListContainersHandler extends PageRouterBaseJsHandler {
    static {
        b.a("58637629a27499fa433a16d84a593cb8");
    }

    public static final String KEY = "MRN.listContainers";

    @Override
    public void exec() {
        super.exec();

        try {
            List<MRNActivityInfo> mrnActivityInfoList = mPageRouter.listContainers();
            JSONArray jsonArray = new JSONArray();
            for (MRNActivityInfo info : mrnActivityInfoList) {
                jsonArray.put(info.toJSONObject());
            }
            JSONObject result = new JSONObject();
            // The array is stored as its string form, so the caller receives JSON text rather than
            // a nested array.
            result.put("result", jsonArray.toString());
            jsCallback(result);

        } catch (Throwable t) {
            jsCallbackError(t);
        }
    }


}
