/*
 * Gives packet classes a big-endian encoder and decoder. The push and write calls append fields to
 * a growable writeBuffer that starts just past the reserved header. The pop and read calls consume
 * readBuffer, which parse() sets up. Reading past the end yields zero, null or an empty string
 * instead of throwing.
 */
package com.sankuai.xm.base.proto.protobase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the packets: fields are written big-endian after a header of size() bytes, which the
 * subclass fills in serialize(); parse() reads the header and leaves readBuffer on the body.
 * Strings and byte arrays carry a short length; arrays carry a short count.
 * push/pop and write/read are the two names the packets use for the same operations.
 */
public abstract class ProtoBase implements ProtoMessage {
    /**
     * The first allocation is at least this size, and larger when the header plus the first field
     * need more.
     */
    private static final int INITIAL_CAPACITY = 1024;

    protected ByteBuffer writeBuffer;
    protected ByteBuffer readBuffer;

    public abstract void parse(byte[] data);

    /**
     * Returns writeBuffer with room for the needed bytes. The first call allocates and skips past
     * the header bytes. Later, when space runs short, the new capacity is the larger of double the
     * old one and an exact fit. Example: capacity 1024 at position 1020 needing 10 bytes gives
     * max(2048, 1030) = 2048.
     */
    private ByteBuffer out(int needed) {
        if (writeBuffer == null) {
            writeBuffer = ByteBuffer.allocate(Math.max(INITIAL_CAPACITY, size() + needed));
            ((Buffer) writeBuffer).position(size());
        } else if (writeBuffer.remaining() < needed) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(writeBuffer.capacity() * 2, writeBuffer.position() + needed));
            ((Buffer) writeBuffer).flip();
            bigger.put(writeBuffer);
            writeBuffer = bigger;
        }
        return writeBuffer;
    }

    private boolean has(int n) {
        // Every pop checks this first, so a missing or short buffer reads as zero instead of
        // throwing BufferUnderflowException.
        return readBuffer != null && readBuffer.remaining() >= n;
    }

    // ---- writing ----

    public void pushByte(byte val) {
        out(1).put(val);
    }

    public void pushBool(boolean val) {
        pushByte(val ? (byte) 1 : (byte) 0);
    }

    public void pushShort(short val) {
        out(2).putShort(val);
    }

    public void pushInt(int val) {
        out(4).putInt(val);
    }

    public void pushLong(long val) {
        out(8).putLong(val);
    }

    public void pushInt64(long val) {
        pushLong(val);
    }

    public void pushBytes(byte[] buf) {
        // A null array and an empty one both write length 0, which popBytes reads back as null.
        if (buf == null) {
            pushShort((short) 0);
        } else {
            out(2 + buf.length).putShort((short) buf.length);
            writeBuffer.put(buf);
        }
    }

    public void pushString(String val) {
        // Strings are written as UTF-8 bytes, so the length counts bytes, not characters: "é" is
        // written with length 2.
        pushBytes(val == null ? null : val.getBytes(StandardCharsets.UTF_8));
    }

    public void pushLongArray(long[] vals) {
        if (vals == null) {
            pushShort((short) 0);
            return;
        }
        pushShort((short) vals.length);
        for (long v : vals) {
            pushLong(v);
        }
    }

    public void pushInt64Array(long[] vals) {
        pushLongArray(vals);
    }

    public void pushBytesArray(byte[][] vals) {
        if (vals == null) {
            pushShort((short) 0);
            return;
        }
        pushShort((short) vals.length);
        for (byte[] v : vals) {
            pushBytes(v);
        }
    }

    public void writeByte(byte val) {
        pushByte(val);
    }

    public void writeShort(short val) {
        pushShort(val);
    }

    public void writeInt(int val) {
        pushInt(val);
    }

    public void writeLong(long val) {
        pushLong(val);
    }

    public void writeBytes(byte[] val) {
        pushBytes(val);
    }

    public void writeString(String val) {
        pushString(val);
    }

    public void writeByteArrays(byte[][] vals) {
        pushBytesArray(vals);
    }

    /**
     * Entries follow a short count, each written as key then value in the encoding of its runtime
     * type and in the map's iteration order. readMap needs samples of the same types to decode
     * them.
     */
    public void writeMap(Map<?, ?> map) {
        if (map == null) {
            pushShort((short) 0);
            return;
        }
        pushShort((short) map.size());
        for (Map.Entry<?, ?> e : map.entrySet()) {
            writeObject(e.getKey());
            writeObject(e.getValue());
        }
    }

    private void writeObject(Object o) {
        if (o instanceof Byte) {
            pushByte((Byte) o);
        } else if (o instanceof Short) {
            pushShort((Short) o);
        } else if (o instanceof Integer) {
            pushInt((Integer) o);
        } else if (o instanceof Long) {
            pushLong((Long) o);
        } else if (o instanceof Boolean) {
            pushBool((Boolean) o);
        } else if (o instanceof String) {
            pushString((String) o);
        } else if (o instanceof byte[]) {
            pushBytes((byte[]) o);
        } else {
            // Any other type, including null, throws. Entries are written as the loop goes, so the
            // entries before the failing one stay in writeBuffer.
            throw new IllegalArgumentException("unsupported type: " + o);
        }
    }

    // ---- reading ----

    public byte popByte() {
        return has(1) ? readBuffer.get() : 0;
    }

    public boolean popBool() {
        // Only the byte 1 is true; any other value, including a missing byte, is false.
        return popByte() == 1;
    }

    public short popShort() {
        return has(2) ? readBuffer.getShort() : 0;
    }

    public int popInt() {
        return has(4) ? readBuffer.getInt() : 0;
    }

    public long popLong() {
        return has(8) ? readBuffer.getLong() : 0;
    }

    public long popInt64() {
        return popLong();
    }

    private int popLength() {
        // The mask reads the short as unsigned, so lengths run from 0 to 65535; a stored 0xFFFF
        // means 65535, not -1.
        return popShort() & 0xffff;
    }

    public byte[] popBytes() {
        int len = popLength();
        // A length of zero gives null. A length longer than what remains also gives null, but its
        // two length bytes stay consumed.
        if (len == 0 || !has(len)) {
            return null;
        }
        byte[] buf = new byte[len];
        readBuffer.get(buf);
        return buf;
    }

    public String popString() {
        byte[] buf = popBytes();
        // A missing string and an empty one both come back as "", never as null.
        return buf == null ? "" : new String(buf, StandardCharsets.UTF_8);
    }

    public long[] popLongArray() {
        int len = popLength();
        // An empty array reads as null; elements past the end of the buffer read as 0, because
        // popLong does not throw.
        if (len == 0) {
            return null;
        }
        long[] vals = new long[len];
        for (int i = 0; i < len; i++) {
            vals[i] = popLong();
        }
        return vals;
    }

    public long[] popInt64Array() {
        return popLongArray();
    }

    public byte[][] popBytesArray() {
        int len = popLength();
        if (len == 0) {
            return null;
        }
        byte[][] vals = new byte[len][];
        for (int i = 0; i < len; i++) {
            vals[i] = popBytes();
        }
        return vals;
    }

    public byte readByte() {
        return popByte();
    }

    public short readShort() {
        return popShort();
    }

    public int readInt() {
        return popInt();
    }

    public long readLong() {
        return popLong();
    }

    public byte[] readBytes() {
        return popBytes();
    }

    public String readString() {
        return popString();
    }

    public byte[][] readByteArrays() {
        return popBytesArray();
    }

    public byte[][] readBytesArray() {
        return popBytesArray();
    }

    /**
     * A nested packet: its first int is its own total length, header included.
     */
    public byte[] readBlock() {
        if (!has(4)) {
            return new byte[0];
        }
        // The absolute getInt peeks at the length without moving the position, so the returned
        // block begins with that length field.
        int len = readBuffer.getInt(readBuffer.position());
        // A length under 4, or one beyond what remains, is replaced by the rest of the buffer.
        // Example: with 100 bytes remaining, a stored 40 gives a 40-byte block and a stored 500
        // gives all 100.
        if (len < 4 || len > readBuffer.remaining()) {
            len = readBuffer.remaining();
        }
        byte[] block = new byte[len];
        readBuffer.get(block);
        return block;
    }

    /**
     * The samples give the key and value types; the result is a HashMap (null when empty).
     */
    @SuppressWarnings("unchecked")
    public <K, V> HashMap<K, V> readMap(K keySample, V valueSample) {
        // Each key and value is decoded by the type of its sample, and a null or unsupported
        // sample throws IllegalArgumentException. For duplicate keys, the last value wins.
        int len = popLength();
        if (len == 0) {
            return null;
        }
        HashMap<K, V> map = new HashMap<>();
        for (int i = 0; i < len; i++) {
            K key = (K) readObject(keySample);
            V value = (V) readObject(valueSample);
            map.put(key, value);
        }
        return map;
    }

    private Object readObject(Object sample) {
        if (sample instanceof Byte) {
            return popByte();
        } else if (sample instanceof Short) {
            return popShort();
        } else if (sample instanceof Integer) {
            return popInt();
        } else if (sample instanceof Long) {
            return popLong();
        } else if (sample instanceof Boolean) {
            return popBool();
        } else if (sample instanceof String) {
            return popString();
        } else if (sample instanceof byte[]) {
            return popBytes();
        }
        throw new IllegalArgumentException("unsupported type: " + sample);
    }
}
