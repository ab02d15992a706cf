/*
 * Closes the current page for a JavaScript call named by KEY. It reports an error and returns when
 * params are missing or carry a "rootTag" key, and otherwise lets MRNPageRouterImpl handle a back
 * press on the current activity.
 */
package com.meituan.android.mrn.module.jshandler;

import com.meituan.android.mrn.router.MRNPageRouterImpl;

import org.json.JSONObject;

public class PageCloseJsHandler extends MRNBaseJsHandler {

    public static final String KEY = "MRN." + "closePage";

    @Override
    public void exec() {
        JSONObject paramJSONObject = getParamJSONObject();
        if (paramJSONObject == null) {
            jsCallbackErrorMsg("MRNToastJsHandler: params should not null");
            return;
        }
        // Any params that contain "rootTag" are refused, whatever its value.
        if (paramJSONObject.has("rootTag")) {
            jsCallbackErrorMsg("PageCloseJsHandler: finishActivityWithRootTag should in mrn environment");
            return;
        }
        MRNPageRouterImpl pageRouter = new MRNPageRouterImpl();
        pageRouter.backPressed(getCurrentActivity());
    }

    @Override
    public String getSignature() {
        return "N6JfJT6E4DSbeUg3qw57gt2DAqO/TDzHpqtRpUPT9UtuI7mYKJ1kHqCrqkoILYe3vpll+eMWycAYHBQCv0AgeA==";
    }
}
