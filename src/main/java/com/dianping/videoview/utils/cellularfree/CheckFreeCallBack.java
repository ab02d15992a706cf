/*
 * Receives the free-or-not verdict of a single check.
 */
package com.dianping.videoview.utils.cellularfree;

public interface CheckFreeCallBack {
    void onCheckCallback(boolean free);
}
