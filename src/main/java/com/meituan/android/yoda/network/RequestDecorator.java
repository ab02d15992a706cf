package com.meituan.android.yoda.network;

import com.dianping.nvnetwork.Request;

/**
 * Marks a verification request sent over NV: the version of the verification pages it serves
 * goes with it as a header, as the pages' own requests carry it.
 */
public final class RequestDecorator {

    private RequestDecorator() {
    }

    public static Request.Builder decorateBuilder(Request.Builder builder) {
        return builder.addHeaders("feVersion", YodaNetworkBase.feVersion);
    }

    public static Request decorate(Request request) {
        return decorateBuilder(request.newBuilder()).build();
    }
}
