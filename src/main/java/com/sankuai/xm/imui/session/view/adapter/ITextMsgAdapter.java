/*
 * Lets an app supply the content of a text message row: one call creates the view inside the row's
 * container, and the other fills it from a message.
 */
package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.session.entity.MessageItem;

/**
 * Builds and binds the content of a text message's row.
 */
public interface ITextMsgAdapter extends IExtraAdapter<TextMessage> {

    View createView(Context context, MessageItem<TextMessage> itemHolder, ViewGroup containerView);

    void bindView(View containerView, MessageItem<TextMessage> itemHolder);
}
