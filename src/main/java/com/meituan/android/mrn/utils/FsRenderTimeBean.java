package com.meituan.android.mrn.utils;

/**
 * The first-screen render time of an MRN page: when the page started and when its first screen
 * was drawn (ms, 0 until drawn), how many nodes that screen held, and the page's render status
 * (0: rendered as expected).
 */
public class FsRenderTimeBean {
    public long startTime;
    public long fsRenderTime;
    public long fmpTreeNode;
    public boolean isStatusCodeException;
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        isStatusCodeException = statusCode != 0;
    }
}
