package com.dianping.networklog;

import com.dianping.nvnetwork.util.DateUtil;

/**
 * The times log lines carry: by the server's clock (as the network last synced it) and by the
 * device's.
 */
class NetLogTime {

    static long time() {
        return DateUtil.serverTime();
    }

    static long localTime() {
        return System.currentTimeMillis();
    }
}
