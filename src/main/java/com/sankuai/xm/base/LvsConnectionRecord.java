/*
 * Holds the outcome of one connection attempt in public mutable fields that callers fill in, then
 * turns them into an 'lvs' analytics event. A static helper sends a separate 'fallback_host' event
 * from caller-supplied values.
 */
package com.sankuai.xm.base;

import com.sankuai.xm.base.util.TextHelper;
import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.login.LoginState;

import java.util.HashMap;
import java.util.Map;

public class LvsConnectionRecord {
    public String detectHost;
    public int resultCode;
    /**
     * Must be set by the caller before report, because it is the only start point the reported
     * duration uses.
     */
    public long startTime;
    public long endTime;
    public int netType;
    public String ipAddress;
    public short port;

    public int tcpResult;
    public int httpResult;
    public String tcpMsg;
    public String httpMsg;

    public long timestamp;

    static {
        com.meituan.android.paladin.b.a("a4e144eed8ead5951a9ced0ce243b3e4");
    }

    /**
     * Each call overwrites endTime with the current time. Calling it twice therefore reports a
     * longer time, and if startTime was never set, time equals the full current epoch
     * milliseconds.
     */
    public void report() {
        endTime = System.currentTimeMillis();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("result", resultCode);
        data.put("tcp_result", tcpResult);
        // Optional text fields are left out of the event whenever TextHelper.isEmpty reports them
        // empty, rather than being sent blank.
        if (!TextHelper.isEmpty(tcpMsg)) {
            data.put("tcp_msg", tcpMsg);
        }
        // http_result is included only when tcpResult is nonzero. With tcpResult 0 the key is
        // absent, whatever httpResult holds.
        if (tcpResult != 0) {
            data.put("http_result", httpResult);
        }
        if (!TextHelper.isEmpty(httpMsg)) {
            data.put("http_msg", httpMsg);
        }
        data.put("time", (endTime - startTime));
        data.put("net", netType);
        if (!TextHelper.isEmpty(detectHost)) {
            data.put("detect", detectHost);
        }
        if (!TextHelper.isEmpty(ipAddress)) {
            data.put("ip", ipAddress);
        }
        data.put("port", port);
        data.put("appstate", LoginState.getState());
        data.put("apn", PlatformHelperWrapper.getInstance().getApnName(false));

        DataReportMagicWrapper.getInstance().logEvent("lvs", data);
    }

    /**
     * Nothing is measured here: time is passed through as given, and type is reported under the
     * 'result' key.
     */
    public static void reportFallbackHost(long time, short type) {
        Map<String, Object> dataBinding = new HashMap<>();
        dataBinding.put("result", type);
        dataBinding.put("appstate", LoginState.getState());
        dataBinding.put("net", PlatformHelperWrapper.getInstance().getNetworkType());
        dataBinding.put("time", time);
        DataReportMagicWrapper.getInstance().logEvent("fallback_host", dataBinding);
    }
}
