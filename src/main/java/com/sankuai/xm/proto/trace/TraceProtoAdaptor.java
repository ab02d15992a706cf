/*
 * Wraps a ProtoPacket for tracing: it copies the packet's uuid and ctid onto a PBaseTraceReq,
 * embeds the packet's marshalled bytes, and returns the wrapper's bytes.
 */
package com.sankuai.xm.proto.trace;

import com.sankuai.xm.protobase.ProtoPacket;

public class TraceProtoAdaptor {

    public static byte[] marshall(ProtoPacket packet) {
        PBaseTraceReq req = new PBaseTraceReq();
        req.setUuid(packet.getUuid());
        req.setCtid(packet.getCtid());
        // reqid is never set here, so it stays 0.
        req.setData(packet.marshall());
        return req.marshall();
    }

}
