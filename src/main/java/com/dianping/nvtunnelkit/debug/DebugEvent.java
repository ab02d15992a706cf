/*
 * Describes one injectable debug event by its type. DebugManager keeps a list of these, and
 * DebugEventHelper removes them by type when it looks for the event to act on.
 */
package com.dianping.nvtunnelkit.debug;

public class DebugEvent {
    static {
        com.meituan.android.paladin.b.a("46a8f4f590ccd1fbb9bdec3b8ee8921e");
    }

    public EventType getEventType() {
        return eventType;
    }
    public enum EventType{
        NONE,
        SOCKET_SECURE_KEY_CREATE,
        SOCKET_SECURE_KEY_SOON_EXPIRE,
        SOCKET_SECURE_KEY_EXPIRED,
        SOCKET_SECURE_TID_NOT_EXIST,
        SOCKET_SECURE_KEY_NOT_EXIST,
        CONNECTION_RACING,
        CONNECTION_TIMEOUT,
        CONNECTION_ACK_TIMEOUT,
        CONNECTION_SMART_ROUTING,
        CONNECTION_DO_RECONNECT,
    }
    private DebugEvent.EventType eventType;
}
