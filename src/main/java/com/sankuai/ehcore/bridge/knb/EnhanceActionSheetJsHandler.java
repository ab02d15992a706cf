/*
 * Handles a bridge call that shows a native action sheet. It finds the core module for the call,
 * reads the title, cancel label and button labels from the arguments, and returns the sheet's
 * result to the page through jsCallback. It reports error 1009 when no core module is found, and
 * 1001 for any exception or sheet error.
 */
package com.sankuai.ehcore.bridge.knb;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.ehcore.bridge.ActionSheetHelper;
import com.sankuai.ehcore.module.core.EHCoreModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示系统ActionSheet
 */
public class EnhanceActionSheetJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        try {
            EHCoreModule ehCoreModule = ActionSheetJsBridge.findCoreModule(this);
            if (ehCoreModule == null) {
                jsCallbackError(1009, "call exception");
                return;
            }
            // optString gives an empty string for a missing key, while optJSONArray gives null
            // when buttonLabels is missing or is not an array.
            String title = jsBean().argsJson.optString("title");
            String cancelButtonLabel = jsBean().argsJson.optString("cancelButtonLabel");
            JSONArray buttonLabels = jsBean().argsJson.optJSONArray("buttonLabels");
            ActionSheetHelper.showActionSheet(ehCoreModule.getActivity(), title, cancelButtonLabel,
                    buttonLabels, new ActionSheetHelper.ActionSheetCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            jsCallback(data);
                        }

                        @Override
                        public void onError() {
                            jsCallbackError(1001, "open exception");
                        }
                    });
        } catch (Exception e) {
            jsCallbackError(1001, "open exception");
        }
    }
}
