/*
 * A contract for views beside a message: bind a message, refresh its status, and receive attach
 * and detach callbacks.
 */
package com.sankuai.xm.imui.common.view.message;

import com.sankuai.xm.imui.session.entity.MessageItem;

public interface IMsgSideView {
    void bindMessage(MessageItem item);
    void updateStatus(MessageItem item);
    void onMessageAttached(MessageItem item);
    void onMessageDetached(MessageItem item);
}
