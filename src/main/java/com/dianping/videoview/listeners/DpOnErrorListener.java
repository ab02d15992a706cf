package com.dianping.videoview.listeners;

/**
 * Callback invoked on a player error; returns true when the error is handled.
 */
public interface DpOnErrorListener {
    boolean onError(int what, int extra);
}
