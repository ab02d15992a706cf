package com.sankuai.xm.login.ipspeed;

import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;
import com.sankuai.xm.login.manager.lvs.LvsServer;
import com.sankuai.xm.login.manager.lvs.LvsServerUtils;

import java.util.HashMap;

/**
 * Reports speed test and network switch events.
 */

public class SpeedReporter {

    static {
        com.meituan.android.paladin.b.a("3938bf8b1033990a64f31dd48fef088d");
    }

    /**
     * Reports the result of one address speed test; result is 0 on success and 1 on failure.
     */
    public static void reportSpeedTest(LvsServer server, boolean result, long time, int net, String host, long backTime) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", result ? 0 : 1);
        data.put("ip", LvsServerUtils.getIp(server));
        data.put("port", server.getPort());
        // status is 1 when LvsServerUtils reports the server available, otherwise 0.
        data.put("status", LvsServerUtils.isAvailable(server) ? 1 : 0);
        data.put("time", time);
        data.put("net", net);
        data.put("host", host);
        // backtime is the start time of the attempt, not its duration.
        data.put("backtime", backTime);

        DataReportMagicWrapper.getInstance().logEvent("ip_speed_test", data);
    }

    /**
     * Reports a network switch; appstate is 0 when the flag is set and 1 otherwise.
     */
    public static void reportNetSwitch(String preIp, int preNet, String curIp, int curNet, boolean isAppIdle) {
        HashMap<String, Object> data = new HashMap<>();

        // host and limit carry the previous network id and network type; ip and net carry the
        // current ones.
        data.put("host", preIp);
        data.put("limit", preNet);
        data.put("ip", curIp);
        data.put("net", curNet);
        data.put("appstate", isAppIdle ? 0 : 1);

        DataReportMagicWrapper.getInstance().logEvent("net_switch_frequency", data);
    }
}
