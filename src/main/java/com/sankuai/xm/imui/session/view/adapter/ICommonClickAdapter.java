package com.sankuai.xm.imui.session.view.adapter;

import android.view.View;

import com.sankuai.xm.imui.session.entity.MessageItem;

/**
 * What a tap and a long press on a message's content do; true when handled.
 */
public interface ICommonClickAdapter extends IMsgAdapter {

    boolean onLongClick(View v, MessageItem item);

    boolean onClick(View v, MessageItem item);
}
