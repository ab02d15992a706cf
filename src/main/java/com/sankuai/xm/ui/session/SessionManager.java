package com.sankuai.xm.ui.session;

import com.sankuai.xm.im.session.SessionId;

/**
 * The chat the chat kit's chat screen has open: set when a chat is opened
 * ({@link com.sankuai.xm.ui.ChatListManager#openChat}), read by the screen's session fragment
 * and its message rows.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private volatile SessionId sessionId;
    private volatile SessionParam param;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setSession(SessionId sessionId, SessionParam param) {
        this.sessionId = sessionId;
        this.param = param;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    /** The open chat's kind, or null when none is open. */
    public SessionInfo getSessionInfo() {
        SessionId id = sessionId;
        return id == null ? null : new SessionInfo((short) id.getCategory());
    }

    public SessionInfo getSession() {
        return getSessionInfo();
    }

    /** 1 a chat with a user, 2 with a group, 3 with a public account; 0 when none is open. */
    public int getCategory() {
        SessionId id = sessionId;
        return id == null ? 0 : id.getCategory();
    }

    /** The user a public account's chat is held for (0 for the others). */
    public long getPeerId() {
        SessionId id = sessionId;
        return id == null ? 0 : id.getPeerUid();
    }

    public boolean isPubChat() {
        return getCategory() == 3;
    }

    public SessionParam.SenderNameState getSenderNameState() {
        SessionParam p = param;
        return p == null ? SessionParam.SenderNameState.DEFAULT : p.getSenderNameState();
    }
}
