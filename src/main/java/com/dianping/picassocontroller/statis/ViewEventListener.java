/*
 * Receives a component's exposure and click events, with its node id, view and data string.
 */
package com.dianping.picassocontroller.statis;

import android.view.View;

public interface ViewEventListener {
    /**
     * 组件曝光
     */
    void onViewExposed(String NodeId, View v, String data);

    /**
     * 组件点击
     */
    void onViewClicked(String NodeId, View v, String data);
}
