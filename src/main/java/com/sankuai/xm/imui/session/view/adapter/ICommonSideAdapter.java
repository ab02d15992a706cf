package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;

import com.sankuai.xm.imui.session.entity.MessageItem;

/**
 * Supplies layout resource ids for the inner and bottom side areas around a message, chosen per
 * message item.
 */
public interface ICommonSideAdapter extends IMsgAdapter {
    /**
     * 聊天消息内侧区域布局
     *
     * @param context 上下文
     * @param item    消息实体
     * @return 自定义布局
     */
    int getInnerSideLayout(Context context, MessageItem item);

    /**
     * 聊天消息底部区域布局
     *
     * @param context 上下文
     * @param item    消息实体
     * @return 自定义布局
     */
    int getBottomSideLayout(Context context, MessageItem item);
}
