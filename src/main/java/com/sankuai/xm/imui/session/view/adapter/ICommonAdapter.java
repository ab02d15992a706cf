package com.sankuai.xm.imui.session.view.adapter;

import android.view.View;

import com.sankuai.xm.imui.session.entity.MessageItem;

/**
 * What every message view of a session screen asks, whatever the message's kind: what a tap on
 * the sender's avatar does, and a tap or long press on the message.
 */
public interface ICommonAdapter extends ICommonClickAdapter {

    void onAvatarClick(View view, MessageItem item);
}
