/*
 * Encodes and decodes a data-send request whose body is an int type, a message id, a byte array of
 * data and a short channel. The class has getters but no setters, so its fields get values only
 * through parse. A freshly built request serializes the default values.
 */
package com.sankuai.xm.base.proto.data;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.util.Arrays;

public class DataSendRequest extends UriHeader {

    static {
        PaladinResources.record("7c917795391a6fb9726fadb543daf4e6");
    }

    private int type;
    private long msgId;
    private byte[] data;
    private short channel;

    public DataSendRequest() {
        super();
    }

    public int getType() {
        return type;
    }

    public long getMsgId() {
        return msgId;
    }

    public byte[] getData() {
        return data;
    }

    public short getChannel() {
        return channel;
    }

    @Override
    public byte[] serialize() {
        // packet URI of the data send request
        setUri(72155137);
        pushInt(type);
        pushInt64(msgId);
        pushBytes(data);
        // channel is written after the variable-length data. parse reads it in the same position.
        pushShort(channel);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        type = popInt();
        msgId = popInt64();
        // `this.` is needed because the data parameter shadows the field of the same name. Without
        // it, the popped bytes would be lost.
        this.data = popBytes();
        channel = popShort();
    }

    @Override
    public String toString() {
        return "PDataSendReq{" +
                "type=" + type +
                ", msgId=" + msgId +
                ", data=" + Arrays.toString(data) +
                ", channel=" + channel +
                '}';
    }
}
