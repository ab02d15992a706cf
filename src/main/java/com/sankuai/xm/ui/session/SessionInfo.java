package com.sankuai.xm.ui.session;

/**
 * The open chat's kind, as the message rows pick their registered providers by it
 * (1 a user, 2 a group, 3 a public account).
 */
public class SessionInfo {
    private final short sessionType;

    public SessionInfo(short sessionType) {
        this.sessionType = sessionType;
    }

    public short getSessionType() {
        return sessionType;
    }
}
