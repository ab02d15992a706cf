package com.sankuai.xm.imui;

import com.sankuai.xm.im.session.SessionId;

/**
 * The chat session the IM UI has open: set when a chat screen is opened
 * ({@link IMUIManager#openSession}), read by the screen's parts.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private volatile SessionId sessionId;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setSessionId(SessionId sessionId) {
        this.sessionId = sessionId;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public SessionId getCurrentSession() {
        return sessionId;
    }
}
