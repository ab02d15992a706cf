/*
 * Callback that receives a component's new enabled or disabled state.
 */
package com.dianping.nvtunnelkit.component;

public interface StateListener {

    void onStateChanged(boolean enable);

}
