/*
 * A single callback that reports a background state as a boolean flag.
 */
package com.dianping.nvtunnelkit.component;

public interface ILifeCycle {
    void onBackgroundState(boolean z);
}
