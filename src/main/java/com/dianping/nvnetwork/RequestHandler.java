package com.dianping.nvnetwork;

/**
 * Receives an NV network request's progress and end: start, upload progress, then finish for a
 * successful response or failed otherwise.
 */
public interface RequestHandler {
    /** A handler that needs only the end leaves the start and progress out. */
    default void onRequestStart(Request request) {
    }

    default void onRequestProgress(Request request, int count, int total) {
    }

    void onRequestFinish(Request request, Response response);

    void onRequestFailed(Request request, Response response);
}
