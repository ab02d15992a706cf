package com.sankuai.xm.ui.session;

/**
 * How a chat is opened: the title its screen shows, and whether its rows show their senders'
 * names (DEFAULT: as the chat's kind wants it).
 */
public class SessionParam {

    public enum SenderNameState {
        DEFAULT, SHOW, HIDE
    }

    private final String title;
    private SenderNameState senderNameState = SenderNameState.DEFAULT;

    public SessionParam(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public SenderNameState getSenderNameState() {
        return senderNameState;
    }
}
