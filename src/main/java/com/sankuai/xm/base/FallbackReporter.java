/*
 * Sends one 'ip_selector_fallback' analytics event for a fallback attempt on a given server. The
 * event combines that server's host, port, availability and fallback flags with the current
 * network and login state and the attempt's outcome.
 */
package com.sankuai.xm.base;

import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.login.LoginState;
import com.sankuai.xm.login.manager.lvs.LvsServer;
import com.sankuai.xm.login.manager.lvs.LvsServerUtils;

import java.util.HashMap;
import java.util.Map;

public class FallbackReporter extends BaseReporter2 {

    static {
        com.meituan.android.paladin.b.a("a62673b661765c2d8ecf802d8ec36cc6");
    }

    /**
     * server must be non-null because its port and fallback flag are read directly.
     */
    public void reportFallback(LvsServer server, boolean success) {
        Map<String, Object> dataBinding = new HashMap<String, Object>();
        dataBinding.put("detect", PlatformHelperWrapper.getInstance().getNetworkInfo());
        dataBinding.put("appstate", LoginState.getState());
        // Host and port are joined as host:port text, so a server on port 80 is sent as its host
        // followed by ':80'.
        dataBinding.put("host", LvsServerUtils.getHost(server) + ":" + (int) server.getPort());
        dataBinding.put("status", LvsServerUtils.isAvailable(server) ? 1 : 0);
        dataBinding.put("fallback", server.isFallback() ? 1 : 0);
        // elapsed time is only reported once a start time has been recorded
        if (getStartTime() != 0) {
            // The start time comes from BaseReporter2. For example, a start of 1000 ms and a
            // current time of 1350 ms send 350.
            dataBinding.put("backtime", System.currentTimeMillis() - getStartTime());
        }
        // The flags above are sent as integers 1/0, but result is sent as the strings "1"/"0".
        dataBinding.put("result", success ? "1" : "0");
        DataReportMagicWrapper.getInstance().logEvent("ip_selector_fallback", dataBinding);
    }
}
