/*
 * Simulates secure-key failures while debugging. b2KeySecureEventType takes one pending failure
 * event from DebugManager, and b2KeySecureMock rewrites a SecureProtocolData packet's encryptFlag
 * and payload to match a given event. Both do nothing unless DebugManager reports debug mode. The
 * first method's result has the type of the second's eventType argument, so the two can be
 * chained.
 */
package com.dianping.nvtunnelkit.debug;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.meituan.android.paladin.b;

public class DebugEventUtil {

    static {
        b.a("ac6c478dcffa39b2e16d598838fb5762");
    }

    /**
     * Checks the four events in a fixed order: soon-expire, expired, TID missing, key missing. It
     * returns the first one for which popPendingEvent reports true and skips the rest on that
     * call. Returns null when not debugging or when none is pending.
     */
    public static DebugEvent.EventType b2KeySecureEventType() {
        final DebugManager debugManager = DebugManager.getInstance();
        if (!debugManager.isDebug()) {
            return null;
        }
        if (debugManager.popPendingEvent(DebugEvent.EventType.SOCKET_SECURE_KEY_SOON_EXPIRE)) {
            return DebugEvent.EventType.SOCKET_SECURE_KEY_SOON_EXPIRE;
        }
        if (debugManager.popPendingEvent(DebugEvent.EventType.SOCKET_SECURE_KEY_EXPIRED)) {
            return DebugEvent.EventType.SOCKET_SECURE_KEY_EXPIRED;
        }
        if (debugManager.popPendingEvent(DebugEvent.EventType.SOCKET_SECURE_TID_NOT_EXIST)) {
            return DebugEvent.EventType.SOCKET_SECURE_TID_NOT_EXIST;
        }
        if (debugManager.popPendingEvent(DebugEvent.EventType.SOCKET_SECURE_KEY_NOT_EXIST)) {
            return DebugEvent.EventType.SOCKET_SECURE_KEY_NOT_EXIST;
        }
        return null;
    }

    /**
     * Returns true only when debug mode is on, data is non-null and eventType is one of the four
     * secure events. Otherwise, including a null eventType, data is left unchanged and the result
     * is false.
     */
    public static boolean b2KeySecureMock(final DebugEvent.EventType eventType, final SecureProtocolData data) {
        if (!DebugManager.getInstance().isDebug()) {
            return false;
        }
        if (data == null) {
            return false;
        }
        boolean mock = false;
        if (eventType == DebugEvent.EventType.SOCKET_SECURE_KEY_SOON_EXPIRE) {
            data.encryptFlag = SecureProtocol.DataPacketType.KEY_SOONEXPIRE_RESPONSE.getType();
            mock = true;
        }
        if (eventType == DebugEvent.EventType.SOCKET_SECURE_KEY_EXPIRED) {
            data.encryptFlag = SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType();
            mock = true;
        }
        if (eventType == DebugEvent.EventType.SOCKET_SECURE_TID_NOT_EXIST) {
            data.encryptFlag = SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType();
            mock = true;
        }
        if (eventType == DebugEvent.EventType.SOCKET_SECURE_KEY_NOT_EXIST) {
            data.encryptFlag = SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType();
            mock = true;
        }
        // The payload is replaced only for a matched event. For example, if getB2 returns "k" and
        // getTid returns "7", the payload becomes {b:k, t:7}.
        if (mock) {
            data.payload = String.format("{b:%s, t:%s}", DebugManager.getInstance().getB2(), DebugManager.getInstance().getTid());
        }
        return mock;
    }

}
