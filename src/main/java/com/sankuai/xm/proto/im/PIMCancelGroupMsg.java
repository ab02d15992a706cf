/*
 * Holds a group message recall in private fields with getters and setters. marshall sets the
 * recall URI and pushes the fields. Either unmarshall overload lets the base class read the packet
 * and then fills the fields through read. The field order is the wire layout: deviceType, msgUuid,
 * msgId, fromUid, toGuid, fromName, groupName, cts, extension. read must therefore pop in the same
 * order that marshall pushes.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Recall of a message in a group: which message (uuid and server id), who sent it to which group, and when.
 */
public class PIMCancelGroupMsg extends ProtoPacket {
    private byte deviceType;
    private String msgUuid;
    private long msgId;
    private long fromUid;
    private long toGuid;
    private String fromName;
    private String groupName;
    private long cts;
    private String extension;

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToGuid() {
        return toGuid;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public byte[] marshall() {
        // The URI is set before any field is pushed, and super.marshall runs only after the last
        // field, returning the packet's bytes.
        setUri(ProtoIMIds.URI_IM_CANCEL_GROUP_MSG);
        // deviceType goes out as one signed byte, so only values from -128 to 127 survive the
        // trip.
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(fromUid);
        pushInt64(toGuid);
        pushString16(fromName);
        pushString16(groupName);
        pushInt64(cts);
        pushString16(extension);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        read();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        read();
    }

    /**
     * A field added, removed or moved here must change the same way in marshall, or every field
     * after it is read from the wrong position. Unlike PIMCancelMsg, this layout has no toAppId
     * and puts groupName after fromName.
     */
    private void read() {
        deviceType = popByte();
        msgUuid = popString16();
        msgId = popInt64();
        fromUid = popInt64();
        toGuid = popInt64();
        fromName = popString16();
        groupName = popString16();
        cts = popInt64();
        extension = popString16();
    }
}
