/*
 * Turns queued debug events into altered secure-protocol responses. findActiveEvent consumes at
 * most one pending secure-key event from DebugManager, and applyDebugResponse rewrites a
 * SecureProtocolData packet to match an event type; a caller feeds the first result into the
 * second. Both return a no-op result (null or false) while DebugManager is disabled.
 */
package com.dianping.nvtunnelkit.debug;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

public class DebugEventHelper {
    static {
        com.meituan.android.paladin.b.a("ac6c478dcffa39b2e16d598838fb5762");
    }

    /**
     * 搜索并取出当前激活的事件，没有时返回null
     */
    public static DebugEvent.EventType findActiveEvent(){
        DebugManager mgr = DebugManager.getInstance();
        if(!mgr.getEnabled()){
            return null;
        }

        // Types are tried in this fixed order, so if several are queued the soon-expire one wins.
        // Each successful removeEvent deletes the match, so a found event is consumed and a later
        // call moves on to the next queued type. Connection event types are never returned here.
        if(mgr.removeEvent(DebugEvent.EventType.SOCKET_SECURE_KEY_SOON_EXPIRE)){
            return DebugEvent.EventType.SOCKET_SECURE_KEY_SOON_EXPIRE;
        }else if(mgr.removeEvent(DebugEvent.EventType.SOCKET_SECURE_KEY_EXPIRED)){
            return DebugEvent.EventType.SOCKET_SECURE_KEY_EXPIRED;
        }else if(mgr.removeEvent(DebugEvent.EventType.SOCKET_SECURE_TID_NOT_EXIST)){
            return DebugEvent.EventType.SOCKET_SECURE_TID_NOT_EXIST;
        }else if(mgr.removeEvent(DebugEvent.EventType.SOCKET_SECURE_KEY_NOT_EXIST)){
            return DebugEvent.EventType.SOCKET_SECURE_KEY_NOT_EXIST;
        }

        return null;
    }

    /**
     * 根据DebugEvent修改数据包内容
     */
    public static boolean applyDebugResponse(DebugEvent.EventType eventType, SecureProtocolData data){
        if(!DebugManager.getInstance().getEnabled() || data == null){
            return false;
        }
        boolean applied = false;

        if(eventType == DebugEvent.EventType.SOCKET_SECURE_KEY_SOON_EXPIRE){
            applied = true;
            data.encryptFlag = SecureProtocol.DataPacketType.KEY_SOONEXPIRE_RESPONSE.getType();
        }
        if(eventType == DebugEvent.EventType.SOCKET_SECURE_KEY_EXPIRED){
            applied = true;
            data.encryptFlag = SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType();
        }
        if(eventType == DebugEvent.EventType.SOCKET_SECURE_TID_NOT_EXIST){
            applied = true;
            data.encryptFlag = SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType();
        }
        if(eventType == DebugEvent.EventType.SOCKET_SECURE_KEY_NOT_EXIST){
            applied = true;
            data.encryptFlag = SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType();
        }
        // The payload is replaced only when one of the four secure-key types matched, so a null or
        // connection event type leaves the packet untouched; for example tags "x" and "y" give
        // {b:x, t:y}.
        if(applied){
            data.payload = String.format("{b:%s, t:%s}", DebugManager.getInstance().getTagB(), DebugManager.getInstance().getTagT());
        }
        return applied;
    }
}
