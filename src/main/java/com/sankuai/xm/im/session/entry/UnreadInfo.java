/*
 * Immutable pair of a chat's SessionId and its unread count: both fields are final, set once in
 * the constructor and only read afterwards.
 */
package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.session.SessionId;

/**
 * A chat's unread count as it is now.
 */
public class UnreadInfo {
    private final SessionId sessionId;
    private final int unreadCount;

    public UnreadInfo(SessionId sessionId, int unreadCount) {
        this.sessionId = sessionId;
        this.unreadCount = unreadCount;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
