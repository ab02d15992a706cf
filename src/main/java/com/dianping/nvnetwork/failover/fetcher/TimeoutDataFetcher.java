/*
 * Finishes at once, inside fetch, reporting the start and then completion with the default
 * response and no error.
 */
package com.dianping.nvnetwork.failover.fetcher;

import com.dianping.nvnetwork.Request;
import com.meituan.android.paladin.b;

public class TimeoutDataFetcher extends BaseDataFetcher {

    static {
        b.a("7b13dfdfc0ba2faf0785d230dc2a659d");
    }

    @Override
    public void fetch(final Request request, final Callback callback) {
        setStarted(request, callback);
        setCompleted(request, getDefaultResponse(), callback);
    }

}
