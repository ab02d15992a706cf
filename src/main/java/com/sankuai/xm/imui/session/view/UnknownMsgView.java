/*
 * Shows a fixed unsupported-message notice as the content of a message whose type has no view of
 * its own; the base row still places the avatar and status.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;

/**
 * A message this screen has no view for: a line saying the kind is not supported.
 */
public class UnknownMsgView extends BaseCommonView<IMMessage, IMsgAdapter> {

    public UnknownMsgView(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return 0;
    }

    @Override
    protected void initViews(View containerView, MessageItem<IMMessage> itemHolder) {
        // The text is set once when the view is built, and bindData is not overridden, so every
        // bound message shows the same text.
        TextView text = new TextView(context);
        text.setText(R.string.xm_sdk_msg_no_support_old);
        ((ViewGroup) containerView).addView(text);
    }
}
