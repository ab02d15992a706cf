/*
 * Replies to the page with DeviceUtils.cxInfo for the "business" argument, which is an empty
 * string when absent.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.utils.DeviceUtils;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class GetCXJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String business = this.jsBean().argsJson.optString("business");
        this.jsCallback(DeviceUtils.cxInfo(business));
    }
}
