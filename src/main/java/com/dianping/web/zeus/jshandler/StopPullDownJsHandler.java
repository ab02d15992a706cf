/*
 * Ends the pull-to-refresh animation, but only when the host is a MerchantZeusFragment; other
 * hosts get no callback.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

public class StopPullDownJsHandler extends BaseJsHandler {
    @Override
    public void exec() {

        if(jsHost() instanceof MerchantZeusFragment){
            ((MerchantZeusFragment)jsHost()).stopPullToRefreshView();
            jsCallback();
        }

    }
}
