package com.dianping.nvnetwork;

/**
 * Sees each request on its way out and its response on the way back; it may change either, or
 * answer on its own without proceeding.
 */
public interface Interceptor {

    Response intercept(Chain chain);

    interface Chain {
        Request request();

        Response proceed(Request request);
    }
}
