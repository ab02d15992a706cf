/*
 * Loads the script call's "url" argument into the page registered for the host activity, and fails
 * with 1009 when no page is registered.
 */
package com.sankuai.ehcore.bridge.knb;

import com.dianping.titans.js.jshandler.OpenSchemeJsHandler;
import com.sankuai.ehcore.module.core.EHPageBase;

public class EnhanceShowSkeletonJsHandler extends OpenSchemeJsHandler {

    static {
        com.meituan.android.paladin.b.a("135a04b74a4fb4fa43b41f2e74469c53");
    }

    @Override
    public void exec() {
        EHPageBase page = KnbHelper.resolveCore(this);
        if (page == null) {
            jsCallbackError(1009, "call exception");
            return;
        }
        // A missing "url" is read as an empty string and still passed on.
        String url = jsBean().argsJson.optString("url");
        page.loadUrl(url);
    }
}
