package com.sankuai.xm.imui.session.view.adapter.impl;

import android.view.View;

import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;

/**
 * The session screen's default: a tap on a failed message's mark sends it again; the default
 * spinner, centred beside the message.
 */
public class CommonStatusAdapter implements ICommonStatusAdapter {

    @Override
    public void onMsgFailTipClick(View view, MessageItem item) {
        item.getMessage().setMsgStatus(3);
        IMUIClient.getInstance().sendMessage(item.getMessage(), true);
    }

    @Override
    public int getProgressBarResource(MessageItem item) {
        return 0;
    }

    @Override
    public int getStatusGravity(MessageItem item) {
        return 2;
    }
}
