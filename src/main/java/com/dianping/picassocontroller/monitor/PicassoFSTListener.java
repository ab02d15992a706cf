/*
 * Receiver that PicassoFSTService calls with its recorded lastFST value when it reports.
 */
package com.dianping.picassocontroller.monitor;

public interface PicassoFSTListener {
    void reportPicassoFST(long duration);
}
