/*
 * Saves a key and value at a numeric level taken from JS arguments. Under multi-process mode it
 * publishes a payload; otherwise it writes directly through TitansStoreUtils. An empty or missing
 * key is rejected before anything is stored.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.utils.TitansStoreUtils;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.multiprocess.PublishPayloadHelper;

import org.json.JSONObject;

/**
 * Desc:存值
 */

public class SetStorageJsHandler extends BaseJsHandler {
    static {
        PaladinResources.register("");
    }

    @Override
    public void exec() {
        String key = jsBean().argsJson.optString("key");
        if (TextUtils.isEmpty(key)) {
            jsCallbackErrorMsg("empty key");
            return;
        }
        String value = jsBean().argsJson.optString("value");
        // optInt gives 0 when level is missing or not a number.
        int storeLevel = jsBean().argsJson.optInt("level");
        try {
            // The payload carries the same key, value and level that the direct write would use.
            if (PublishPayloadHelper.isMultiProcess()) {
                JSONObject para = new JSONObject();
                para.put("storeLevel", storeLevel);
                para.put("storeKey", key);
                para.put("storeValue", value);
                para.put("type", 1);
                PublishPayloadHelper.publish(para);
            } else {
                TitansStoreUtils.setValue(jsHost().getContext(), key, value, storeLevel);
            }
        } catch (Throwable t) {
        }
        // Success is reported whether or not the write succeeded, because the catch above discards
        // any Throwable.
        jsCallback();
    }

}
