/*
 * Shows the content argument as a toast on the host activity. It acknowledges the call even when
 * there is no host and nothing is shown.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.JsHost;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.util.ToastUtil;

public class ToastJsHandler extends BaseJsHandler {
    static {
        PaladinResources.register("");
    }

    @Override
    public void exec() {
        String content = jsBean().argsJson.optString("content");
        int duration = jsBean().argsJson.optInt("duration");
        JsHost jsHost = jsHost();
        if (jsHost != null) {
            // Only a duration of 1 shows a long toast; 0, a missing value or any other number
            // shows a short one.
            if (duration == 1) {
                ToastUtil.showLong(jsHost.getActivity(), content);
            } else {
                ToastUtil.showShort(jsHost.getActivity(), content);
            }
        }

        jsCallback();
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
