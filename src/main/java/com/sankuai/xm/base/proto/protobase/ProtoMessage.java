package com.sankuai.xm.base.proto.protobase;

import java.nio.ByteBuffer;

/**
 * Contract for messages sized, read from a ByteBuffer and serialized.
 */
public interface ProtoMessage {
    void setBuffer(ByteBuffer buffer);

    int size();

    byte[] serialize();
}
