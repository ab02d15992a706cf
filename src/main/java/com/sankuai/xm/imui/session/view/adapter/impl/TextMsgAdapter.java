/*
 * Default text content: inflates one layout and sets the message's text on it.
 */
package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ITextMsgAdapter;

/**
 * The default text content: one text view holding the message's text.
 */
public class TextMsgAdapter extends BaseMsgAdapter implements ITextMsgAdapter {

    @Override
    public View createView(Context context, MessageItem<TextMessage> itemHolder, ViewGroup containerView) {
        // With attachToRoot false the view comes back unattached, and the container only lends its
        // layout params.
        return LayoutInflater.from(context).inflate(R.layout.xm_sdk_session_msg_item, containerView, false);
    }

    /**
     * Casts the given view to TextView, so the root of the layout that createView inflates must be
     * a TextView.
     */
    @Override
    public void bindView(View containerView, MessageItem<TextMessage> itemHolder) {
        ((TextView) containerView).setText(itemHolder.getMessage().getText());
    }
}
