package com.meituan.android.common.locate.mtbf.spec;

/** A way to send a crash report (the request P) and learn whether the server took it. */
public interface NetworkStrategy<P, R extends NetworkStrategy.NetworkResponse> {

    R request(P param);

    interface NetworkResponse {
        boolean success();
    }
}
