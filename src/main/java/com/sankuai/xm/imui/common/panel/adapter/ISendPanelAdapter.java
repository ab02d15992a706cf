package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the session screen's send panel: the input bar where the user writes and sends.
 */
public interface ISendPanelAdapter {

    View createView(Context context, ViewGroup container);
}
