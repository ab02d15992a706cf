/*
 * Fills in a request's resolved form of its URL and, if no option is set yet, the global default
 * option.
 */
package com.dianping.nvnetwork.util;

import com.dianping.nvnetwork.NetworkSettings;
import com.dianping.nvnetwork.Request;

public class RequestHelper {

    static {
        com.meituan.android.paladin.b.a("69bb7566f5c051428dc3a3501c3d876f");
    }

    public static void prepareRequest(Request request) {
        if (request == null) {
            return;
        }
        request.setResolved(NetworkSettings.instance().resolve(request.url()));
        if (!request.isOptionSet()) {
            // 1 when the global setting is enabled, otherwise -1. Any option already set on the
            // request is left alone.
            request.setOption(NetworkSettings.instance().isOptionEnabled() ? 1 : -1);
        }
    }
}
