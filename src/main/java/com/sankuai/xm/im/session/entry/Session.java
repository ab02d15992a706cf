package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

/**
 * One chat in the chat list: its id, the messages not yet read, and when the last one came.
 */
public class Session {
    private SessionId sessionId;
    private int unreadCount;
    private long stamp;
    private IMMessage message;

    public Session() {
    }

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

    /** The chat's last message, null before one is known. */
    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    /** When the chat last changed: what the chat list shows and sorts by. */
    public long getTime() {
        return stamp;
    }

    public long getSortTime() {
        return stamp;
    }

    /** Takes the other session's id, count, time and last message. */
    public void copyFrom(Session session) {
        sessionId = session.sessionId;
        unreadCount = session.unreadCount;
        stamp = session.stamp;
        message = session.message;
    }

    /** The same chat changed: its count, time and last message follow. */
    public void update(Session session) {
        if (session != null) {
            copyFrom(session);
        }
    }
}
