package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.session.SessionId;

/**
 * One chat in the chat list: its id, the messages not yet read, and when the last one came.
 */
public class Session {
    private final SessionId sessionId;
    private int unreadCount;
    private long stamp;

    public Session(SessionId sessionId) {
        this.sessionId = sessionId;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }
}
