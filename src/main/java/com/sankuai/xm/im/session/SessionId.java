package com.sankuai.xm.im.session;

/**
 * Names one chat: the peer (or public account) it is held with, on the app channel it belongs to.
 */
public class SessionId {
    private final long chatId;
    private final short channel;
    private final int category;
    private final short peerAppId;
    private long peerUid;

    public SessionId(long chatId, short channel) {
        this(chatId, 1, channel);
    }

    /** category: 1 a chat with a user, 2 with a group, 3 with a public account. */
    public SessionId(long chatId, int category, short channel) {
        this(chatId, category, (short) 0, channel);
    }

    /** peerAppId: the app the peer user chats from (0 for a group or a public account). */
    public SessionId(long chatId, int category, short peerAppId, short channel) {
        this.chatId = chatId;
        this.category = category;
        this.peerAppId = peerAppId;
        this.channel = channel;
    }

    /** The chat's session; peerUid: the user a public-account chat is held for (0 for the others). */
    public static SessionId obtain(long chatId, long peerUid, int category, short peerAppId, short channel) {
        SessionId sessionId = new SessionId(chatId, category, peerAppId, channel);
        sessionId.peerUid = peerUid;
        return sessionId;
    }

    /** The session of the chat the message is in. */
    public static SessionId obtain(com.sankuai.xm.im.message.bean.IMMessage message) {
        return obtain(message.getChatId(), message.getPeerUid(), message.getCategory(), message.getPeerAppId(), message.getChannel());
    }

    public long getPeerUid() {
        return peerUid;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public int getCategory() {
        return category;
    }

    /** The text that names the chat in logs and keys. */
    public String getKey() {
        return chatId + "_" + category + "_" + channel;
    }

    public long getChatId() {
        return chatId;
    }

    public short getChannel() {
        return channel;
    }

    /** A group's chat is not a user's chat with the same id; the store answers a public account's chat as a user's (1). */
    @Override
    public boolean equals(Object o) {
        return o instanceof SessionId && ((SessionId) o).chatId == chatId && ((SessionId) o).channel == channel
                && (((SessionId) o).category == 2) == (category == 2);
    }

    @Override
    public int hashCode() {
        return ((int) (chatId ^ (chatId >>> 32)) * 31 + channel) * 31 + (category == 2 ? 1 : 0);
    }
}
