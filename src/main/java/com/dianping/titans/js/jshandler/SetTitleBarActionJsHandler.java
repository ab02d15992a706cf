/*
 * Assigns an action string to a named element of the dynamic title layout. exec requires a
 * non-empty name, a host that is a DynamicTitleBarHost and a non-null LineTitleLayout. Each
 * missing piece yields its own error reply. A false return from setElementAction gives set error,
 * and any thrown Throwable is reported with its message.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.js.DynamicTitleBarHost;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.widget.LineTitleLayout;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

public class SetTitleBarActionJsHandler extends BaseJsHandler {
    static {
        PaladinResources.register("");
    }

    @Override
    public void exec() {
        try {
            JSONObject jsonObject = jsBean().argsJson;
            String name = jsonObject.optString("name");
            if (TextUtils.isEmpty(name)) {
                jsCallbackErrorMsg("no name");
                return;
            }
            // A missing action is passed on as an empty string rather than rejected.
            String action = jsonObject.optString("action", "");
            JsHost jsHost = jsHost();
            // This instanceof check also covers a null host, so a null host never reaches
            // getTitleLayout.
            if (!(jsHost instanceof DynamicTitleBarHost)) {
                jsCallbackErrorMsg("");
                return;
            }
            LineTitleLayout title = ((DynamicTitleBarHost) jsHost).getTitleLayout();

            if (title == null) {
                jsCallbackErrorMsg("no dynamic title bar");
                return;
            }
            boolean result = title.setElementAction(name, action);
            if (result) {
                jsCallback();
            } else {
                jsCallbackErrorMsg("set error");
            }
        } catch (Throwable t) {
            jsCallbackErrorMsg(t.getMessage());
        }
    }
}
