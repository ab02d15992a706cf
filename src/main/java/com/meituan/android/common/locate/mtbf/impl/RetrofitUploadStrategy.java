/*
 * Adapts RetrofitNetworkRequester to NetworkStrategy: request passes the payload to
 * reportException and wraps its boolean result in a RetrofitResponse. With no requester, or if the
 * call throws, the response reports failure.
 */
package com.meituan.android.common.locate.mtbf.impl;

import com.meituan.android.common.locate.mtbf.spec.NetworkStrategy;
import com.meituan.android.common.locate.remote.RetrofitNetworkRequester;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

public class RetrofitUploadStrategy implements NetworkStrategy<byte[], RetrofitUploadStrategy.RetrofitResponse> {

    private RetrofitNetworkRequester mRequester;

    static {
        b.a("cbe5e2f777c7ee4de212d37706108c28");
    }

    public RetrofitUploadStrategy(RetrofitNetworkRequester requestor) {
        this.mRequester = requestor;
    }

    @Override
    public RetrofitResponse request(byte[] param) {
        RetrofitResponse resp = new RetrofitResponse();
        // A null requester skips the call, leaving mState at its false default.
        if (mRequester != null) {
            try {
                resp.setState(mRequester.reportException(param));
            } catch (Throwable t) {
                LogUtils.log(t);
                resp.setState(false);
            }
        }
        return resp;
    }

    public static class RetrofitResponse implements NetworkStrategy.NetworkResponse {

        private boolean mState = false;

        /**
         * The setter is private but still reachable from the enclosing strategy, which is the only
         * code that writes the state.
         */
        private void setState(boolean state) {
            this.mState = state;
        }

        @Override public boolean success() {
            return mState;
        }
    }

}
