package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * A change of a group that the server tells its members: the group, the kind of change (type) and its
 * details as JSON (data).
 */
public class PIMGroupNotice extends ProtoPacket {
    private long toGuid;
    private int type;
    private String data;

    public long getToGuid() {
        return toGuid;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_GROUP_NOTICE);
        pushInt64(toGuid);
        pushInt(type);
        pushString16(data);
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

    private void read() {
        toGuid = popInt64();
        type = popInt();
        data = popString16();
    }
}
