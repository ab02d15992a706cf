/*
 * Adjusts a Request in place before it is sent: its URL is replaced by whatever NVGlobalConfig
 * gives for it as an https URL, and a zip flag the caller never set is filled from the global
 * config.
 */
package com.dianping.nvnetwork.util;

import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.meituan.android.paladin.b;

public class CompatibleRequestUtil {
    static {
        b.a("69bb7566f5c051428dc3a3501c3d876f");
    }

    public static void revise(Request request) {
        // 对请求进行兼容
        if (request == null) return;

        // 1. https 兼容
        request._internalUpdateUrl(NVGlobalConfig.instance().getHttpsUrl(request.url()));

        // 2. zip 兼容
        if (!request.isZipSet()) {
            // An unset zip becomes 1 when the global setting is on and -1 when it is off; a
            // request that set its own zip keeps it.
            request._internalUpdateZip(NVGlobalConfig.instance().getZip() ? 1 : -1);
        }

    }

}
