/*
 * A callback receiving an updated unread message count.
 */
package com.sankuai.xm.ui.service;

public interface UnreadCountChangedListener {

    void onUnreadCountChanged(int unreadCount);
}
