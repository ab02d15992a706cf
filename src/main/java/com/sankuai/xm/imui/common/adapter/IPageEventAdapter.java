package com.sankuai.xm.imui.common.adapter;

/**
 * A chat screen's page behaviour: whether it tells of unread messages above what it shows.
 */
public interface IPageEventAdapter {

    boolean isShowUnreadMessageNotification();
}
