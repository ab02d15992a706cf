/*
 * Finishes the hosting activity when it is a DPActivity, then runs the shared logout routine with
 * the same context. No callback is sent to the page.
 */
package com.dianping.web.zeus.jshandler;

import android.content.Context;

import com.dianping.base.activity.DPActivity;
import com.dianping.utils.LogoutUtils;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class LogoutJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        Context context = jsHost().getContext();
        if (context != null && context instanceof DPActivity) {
            ((DPActivity) context).finish();
        }
        LogoutUtils.logout(context);
    }
}
