package com.sankuai.xm.live.a.a;

/**
 * Stand-in for the live-room IM SDK's message (com.sankuai.xm.live, absent here): the fields its
 * callers fill, under the names they use: f the chat room (group) id, g the message type, k the
 * extension text, l the priority.
 */
public class d {
    public long f;
    public int g;
    public String k;
    public short l;

    /** The result of one send: 0 when the room took the message. */
    public interface a {
        void onSendMessageRes(String msgUuid, int msgRes, long timestamp);
    }
}
