package com.sankuai.xm.im.session;

/**
 * Names one chat: the peer (or public account) it is held with, on the app channel it belongs to.
 */
public class SessionId {
    private final long chatId;
    private final short channel;

    public SessionId(long chatId, short channel) {
        this.chatId = chatId;
        this.channel = channel;
    }

    public long getChatId() {
        return chatId;
    }

    public short getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionId && ((SessionId) o).chatId == chatId && ((SessionId) o).channel == channel;
    }

    @Override
    public int hashCode() {
        return (int) (chatId ^ (chatId >>> 32)) * 31 + channel;
    }
}
