/*
 * Callbacks for a channel's connect result and readiness to read.
 */
package com.dianping.nvtunnelkit.nio;

public interface NIOSelectorCallback {

    void onConnectSuccess();

    void onConnectFailed(Throwable e);

    void onReadable();
}
