/*
 * Sends 'lvs_dns' analytics events about resolving a host. One method always reports success, and
 * the other carries a caller-given result code and message.
 */
package com.sankuai.xm.base;

import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

import java.util.HashMap;
import java.util.Map;

public class LvsDnsReporter {
    /**
     * Result codes for the result argument of reportDnsResult. The fields are not final, so code
     * elsewhere can reassign them.
     */
    public static int RESULT_SUCCESS = 0;
    public static int RESULT_FAILURE = 1;
    public static int RESULT_TIMEOUT = 2;

    static {
        com.meituan.android.paladin.b.a("9b82a38c4f8491c22c68d2f10b4e7367");
    }

    public static void reportDnsHost(String host) {
        Map<String, Object> dataBinding = new HashMap<>();

        // Success is sent as the literal 0, equal to RESULT_SUCCESS's initial value.
        dataBinding.put("result", 0);
        dataBinding.put("net", PlatformHelperWrapper.getInstance().getNetworkInfo());
        // Here the APN name goes under 'msg' and no 'apn' key is sent. reportDnsResult instead
        // uses 'msg' for its message and puts the APN under 'apn'.
        dataBinding.put("msg", PlatformHelperWrapper.getInstance().getApnName(false));
        dataBinding.put("host", host);
        DataReportMagicWrapper.getInstance().logEvent("lvs_dns", dataBinding);
    }

    /**
     * For example, a result of 2 with a message and a host sends those three values alongside the
     * current network info and APN name.
     */
    public static void reportDnsResult(int result, String msg, String host) {
        Map<String, Object> dataBinding = new HashMap<>();
        dataBinding.put("result", result);
        dataBinding.put("net", PlatformHelperWrapper.getInstance().getNetworkInfo());
        dataBinding.put("msg", msg);
        dataBinding.put("apn", PlatformHelperWrapper.getInstance().getApnName(false));
        dataBinding.put("host", host);
        DataReportMagicWrapper.getInstance().logEvent("lvs_dns", dataBinding);
    }
}
