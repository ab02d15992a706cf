/*
 * Writes and reads a 10-byte header with length at offset 0, uri at 4 and appId at 8, through the
 * buffers inherited from ProtoBase. serialize appends a trailing zero int, patches these slots in
 * at fixed offsets and copies the result out; parse reads them back in the same order.
 */
package com.sankuai.xm.base.proto.protobase;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class UriHeader extends ProtoBase {
    private int length;
    private int uri;
    private short appId;

    static {
        com.meituan.android.paladin.b.a("b5810f559e007cbf869389e235d1fae3");
    }

    public UriHeader() {
    }

    public int getUri() {
        return this.uri;
    }

    public void setUri(final int uri) {
        this.uri = uri;
    }

    public void setAppId(final short appId) {
        this.appId = appId;
    }

    public short getAppId() {
        return this.appId;
    }

    @Override
    public byte[] serialize() {
        this.pushInt(0);
        // The buffer position after the trailing int is taken as the total length.
        this.length = this.writeBuffer.position();
        this.writeBuffer.putInt(0, this.length);
        this.writeBuffer.putInt(4, this.uri);
        this.writeBuffer.putShort(8, this.appId);
        final byte[] result = new byte[this.length];
        ((Buffer) this.writeBuffer).position(0);
        this.writeBuffer.get(result);
        // Releases the write buffer once its bytes are copied out.
        this.writeBuffer = null;
        return result;
    }

    @Override
    public void parse(final byte[] data) {
        this.readBuffer = ByteBuffer.wrap(data);
        this.length = this.popInt();
        this.uri = this.popInt();
        this.appId = this.popShort();
    }

    @Override
    public void setBuffer(final ByteBuffer buffer) {
        this.readBuffer = buffer;
    }

    @Override
    public int size() {
        return 10;
    }
}
