package com.meituan.android.paycommon.lib.request;

/**
 * Hears how a pay request runs, by the tag it was started with: its start, its answer or its
 * failure, and its end (after either).
 */
public interface IRequestCallback {
    void onRequestSucc(int tag, Object result);

    void onRequestException(int tag, Exception exception);

    void onRequestFinal(int tag);

    void onRequestStart(int tag);
}
