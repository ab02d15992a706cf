package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;

/**
 * The session screen's send panel: the input bar of {@link #getInputBarLayout}, which holds the
 * text input and the send button; an app's subclass picks another bar.
 */
public class DefaultSendPanelAdapter implements ISendPanelAdapter {

    @Override
    public View createView(Context context, ViewGroup container) {
        return LayoutInflater.from(context).inflate(getInputBarLayout(context), container, false);
    }

    protected int getInputBarLayout(Context context) {
        return R.layout.xm_sdk_send_panel_input_bar;
    }
}
