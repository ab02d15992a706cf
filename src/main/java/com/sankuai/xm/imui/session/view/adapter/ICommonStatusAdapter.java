package com.sankuai.xm.imui.session.view.adapter;

import android.view.View;

import com.sankuai.xm.imui.session.entity.MessageItem;

/**
 * How a sent message's state shows beside it: what a tap on its failure mark does, the sending
 * spinner's drawable (0: the default) and where the mark stands (1 top, 3 bottom, else centred).
 */
public interface ICommonStatusAdapter {

    void onMsgFailTipClick(View view, MessageItem item);

    int getProgressBarResource(MessageItem item);

    int getStatusGravity(MessageItem item);
}
