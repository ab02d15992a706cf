package com.dianping.nvnetwork.utn;

import java.nio.ByteBuffer;

/**
 * One UDP packet of a UTN request or response: type (3 request, 4 response), protocol version,
 * request id (4 bytes), block count and index (2 bytes each), then the fragment (at most 1384
 * bytes).
 */
public class ResponseBlock {
    public static final int TYPE_REQUEST = 3;
    public static final int TYPE_RESPONSE = 4;
    public static final int FRAGMENT = 1384;

    public int requestId;
    public int protocolVersion;
    public int count;
    public int index;
    public byte[] fragment;

    static ResponseBlock[] split(BaseRequest req, byte[] bytes) {
        int count = Math.max(1, (bytes.length + FRAGMENT - 1) / FRAGMENT);
        ResponseBlock[] blocks = new ResponseBlock[count];
        for (int i = 0; i < count; i++) {
            ResponseBlock b = new ResponseBlock();
            b.requestId = req.requestId;
            b.protocolVersion = req.protocolVersion;
            b.count = count;
            b.index = i;
            int len = i < count - 1 ? FRAGMENT : bytes.length - i * FRAGMENT;
            b.fragment = new byte[len];
            System.arraycopy(bytes, i * FRAGMENT, b.fragment, 0, len);
            blocks[i] = b;
        }
        return blocks;
    }

    public byte[] encode(int type) {
        ByteBuffer buf = ByteBuffer.allocate(10 + fragment.length);
        buf.put((byte) type);
        buf.put((byte) protocolVersion);
        buf.putInt(requestId);
        buf.putShort((short) count);
        buf.putShort((short) index);
        buf.put(fragment);
        return buf.array();
    }

    /** The block in a packet of this type, or null when the packet is another kind or broken. */
    public static ResponseBlock decode(int type, byte[] data, int length) {
        if (length < 10 || (data[0] & 0xff) != type) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(data, 0, length);
        buf.get();
        ResponseBlock b = new ResponseBlock();
        b.protocolVersion = buf.get() & 0xff;
        b.requestId = buf.getInt();
        b.count = buf.getShort() & 0xffff;
        b.index = buf.getShort() & 0xffff;
        b.fragment = new byte[buf.remaining()];
        buf.get(b.fragment);
        return b;
    }
}
