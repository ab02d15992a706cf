/*
 * Builds and parses a binary message made of a 10-byte big-endian header (total length, uri,
 * appid) followed by fields in push order. To write, the push methods append to a 64 KB buffer
 * that checkBuffer creates lazily for each instance and thread, positioned just past the header.
 * marshall then fills in the header, copies the bytes out and drops that buffer, so the next push
 * starts from a fresh one. To read, unmarshall(byte[]) wraps the bytes and consumes the header,
 * and the pop methods must then be called in the same order as the pushes. The scalar pops return
 * 0 or false instead of throwing when too few bytes remain, and nested packets read from the same
 * ByteBuffer object.
 */
package com.sankuai.xm.protobase;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProtoPacket implements IProtoPacket {
    // Header: length (int), uri (int), appid (short)
    private static final int PACKET_HEAD_LENGTH = 10;

    /**
     * This is the write buffer. The ThreadLocal is an instance field, so each packet has its own
     * buffer per thread. A nested packet marshalled by pushPacket or pushMarshall therefore writes
     * into a separate buffer and leaves this one's position alone.
     */
    private ThreadLocal<ByteBuffer> localBuffer = new ThreadLocal<>();

    /**
     * Null on a thread means this instance has no write buffer there yet. checkBuffer tests it,
     * and setMarshalled and release remove it so the next push allocates a new buffer.
     */
    private ThreadLocal<Boolean> bufferInited = new ThreadLocal<>();

    private int uri;
    private short appid;
    /**
     * Total packet length including the header, set by marshall or read back by unmarshall.
     */
    private int len;
    /**
     * Read side: every pop consumes from this buffer. After marshall it wraps the produced bytes.
     * popPacket and popMarshall hand this same ByteBuffer to nested packets, so their reads
     * advance its position.
     */
    private ByteBuffer buffer;
    private volatile boolean marshalled;
    /**
     * uuid and ctid travel with the object but are never written by marshall nor read by
     * unmarshall.
     */
    private long uuid;
    private int ctid;

    public ProtoPacket() {

    }

    public ProtoPacket(int uri) {
        this.uri = uri;
    }

    /**
     * Starts writing at offset 10 so that marshall can fill the header later with absolute puts.
     * It returns true so that checkBuffer can store the result directly as the flag.
     */
    private boolean reinitBuffer() {
        localBuffer.set(ByteBuffer.wrap(new byte[65536]));
        localBuffer.get().position(PACKET_HEAD_LENGTH);
        return true;
    }

    /**
     * Must run before any localBuffer.get(), because a thread that has not set the value gets null
     * from it.
     */
    private void checkBuffer() {
        if (bufferInited.get() == null) {
            bufferInited.set(reinitBuffer());
        }
    }

    public void setUriOnly(int uri) {
        this.uri = uri;
    }

    /**
     * Removes only the calling thread's write state; buffers that other threads created for this
     * instance remain.
     */
    public void release() {
        buffer = null;
        localBuffer.remove();
        bufferInited.remove();
    }

    protected void alloc() {
        checkBuffer();
        clear();
    }

    /**
     * Unlike setUriOnly, this discards anything already pushed on this thread.
     */
    protected void setUri(int uri) {
        checkBuffer();
        clear();
        this.uri = uri;
    }

    public int getUri() {
        return uri;
    }

    public void setAppId(short appid) {
        this.appid = appid;
    }

    public short getAppid() {
        return appid;
    }

    /**
     * The write buffer is dropped before reads switch to the produced bytes, so after marshall the
     * packet can be popped from its own output.
     */
    private void setMarshalled(byte[] buf) {
        localBuffer.remove();
        buffer = ByteBuffer.wrap(buf);
        setMarshalled();
    }

    private void setMarshalled() {
        this.marshalled = true;
        bufferInited.remove();
    }

    @Override
    public byte[] marshall() {
        checkBuffer();
        // The position after the last push is the full length including the header. For example,
        // pushing one int and one short gives 10 + 4 + 2 = 16.
        len = localBuffer.get().position();
        // Absolute puts write the header without moving the position.
        localBuffer.get().putInt(0, len);
        localBuffer.get().putInt(4, uri);
        localBuffer.get().putShort(8, appid);

        byte[] data = new byte[len];
        // Rewinds so the copy starts at offset 0 and includes the header.
        localBuffer.get().position(0);
        localBuffer.get().get(data);
        setMarshalled(data);
        return data;
    }

    /**
     * Only stores bf as the read buffer; nothing is written.
     */
    public void marshall(ByteBuffer bf) {
        this.buffer = bf;
    }

    public void unmarshall(byte[] buf) {
        buffer = ByteBuffer.wrap(buf);
        setMarshalled();

        // The header is consumed here so the first pop returns the first pushed field. All values
        // are big-endian, the ByteBuffer default.
        len = popInt();
        uri = popInt();
        appid = popShort();
    }

    /**
     * Stores buf without reading a header. popPacket and popMarshall call this with a buffer
     * already positioned at a nested packet's body.
     */
    public void unmarshall(ByteBuffer buf) {
        this.buffer = buf;
    }

    @Override
    public void clear() {
        checkBuffer();
        // clear resets the position to 0 and the limit to capacity, and the position is then moved
        // past the header area.
        localBuffer.get().clear();
        localBuffer.get().position(PACKET_HEAD_LENGTH);
    }

    /**
     * Creates the runtime class through its no-argument constructor and feeds it this packet's
     * marshalled bytes. Because getPacketBytes calls marshall, this packet's write buffer on the
     * current thread is consumed and its read buffer is replaced as a side effect.
     */
    @Override
    public IProtoPacket copy() {
        try {
            IProtoPacket copy = getClass().newInstance();
            copy.unmarshall(getPacketBytes());
            return copy;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Deprecated
    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Deprecated
    public byte[] getPacketBytes() {
        return marshall();
    }

    /**
     * Reads a 16-bit length as unsigned, so counts up to 65535 round-trip. For example, 40000 is
     * written as the short -25536 and masked back to 40000 here. With fewer than two bytes left it
     * yields 0.
     */
    public int popLengthInShort() {
        int len = popShort();
        if (len < 0) {
            len = len & 0xffff;
        }
        return len;
    }

    /**
     * Writes one byte, 1 for true and 0 for false.
     */
    public void pushBool(Boolean val) {
        checkBuffer();
        byte b = 0;
        if (val) {
            b = 1;
        }
        localBuffer.get().put(b);
    }

    /**
     * Only the byte 1 reads as true; any other byte, or an exhausted buffer, gives false.
     */
    public Boolean popBool() {
        if (buffer.remaining() == 0) {
            return false;
        }

        byte b = buffer.get();

        return b == 1;
    }

    public void pushByte(byte val) {
        checkBuffer();
        localBuffer.get().put(val);
    }

    public byte popByte() {
        if (buffer.remaining() == 0) {
            return 0;
        }

        return buffer.get();
    }


    /**
     * Writes a 16-bit length followed by the bytes. Null writes length 0, which popBytes returns
     * as null, so null and empty arrays look the same on the wire.
     */
    public void pushBytes(byte[] buf) {
        checkBuffer();
        if (buf == null) {
            localBuffer.get().putShort((short) 0);
        } else {
            localBuffer.get().putShort((short) buf.length);
            localBuffer.get().put(buf);
        }
    }


    /**
     * Same layout, using only the first len bytes; len 0 is written as an empty field, just like
     * null.
     */
    public void pushBytes(byte[] buf, int len) {
        checkBuffer();
        if (buf == null || len == 0) {
            localBuffer.get().putShort((short) 0);
        } else {
            localBuffer.get().putShort((short) len);
            localBuffer.get().put(buf, 0, len);
        }
    }

    /**
     * Same layout, taking len bytes starting at offset.
     */
    public void pushBytes(byte[] buf, int offset, int len) {
        checkBuffer();
        if (buf == null || len == 0) {
            localBuffer.get().putShort((short) 0);
        } else {
            localBuffer.get().putShort((short) len);
            localBuffer.get().put(buf, offset, len);
        }
    }


    /**
     * Returns null for length 0, or when the length exceeds the remaining bytes. In that second
     * case the data is left unread and the position stays just past the length.
     */
    public byte[] popBytes() {
        int len = this.popLengthInShort();

        byte[] buf = null;
        if (len > 0 && len <= buffer.remaining()) {
            buf = new byte[len];
            buffer.get(buf);
        }

        return buf;
    }

    /**
     * Same as pushBytes but with a 32-bit length.
     */
    public void pushBytes32(byte[] buf) {
        checkBuffer();
        localBuffer.get().putInt(buf.length);
        localBuffer.get().put(buf);
    }

    /**
     * A negative length, or one larger than what remains, also yields null without consuming data.
     */
    public byte[] popBytes32() {
        int len = this.popInt();

        byte[] buf = null;
        if (len == 0) {
            return null;
        } else if (len > 0 && len <= buffer.remaining()) {
            buf = new byte[len];
            buffer.get(buf);
        }

        return buf;
    }

    /**
     * Consumes everything from the current position to the limit, or returns null when nothing
     * remains.
     */
    public byte[] popAll() {
        byte[] buf = null;
        int len = buffer.remaining();
        if (len == 0) {
            return null;
        }

        buf = new byte[len];
        buffer.get(buf);

        return buf;
    }

    public void pushShort(short val) {
        checkBuffer();
        localBuffer.get().putShort(val);
    }

    public short popShort() {
        if (buffer.remaining() < 2) {
            return 0;
        }

        return buffer.getShort();
    }

    public void pushInt(int val) {
        checkBuffer();
        localBuffer.get().putInt(val);
    }

    public int popInt() {
        if (buffer.remaining() < 4) {
            return 0;
        }

        return buffer.getInt();
    }

    public void pushInt64(long val) {
        checkBuffer();
        localBuffer.get().putLong(val);
    }

    public long popInt64() {
        if (buffer.remaining() < 8) {
            return 0;
        }

        return buffer.getLong();
    }

    /**
     * The length written is the UTF-8 byte count, not the character count, so a multi-byte
     * character adds more than one to it.
     */
    public void pushString16(String val) {
        checkBuffer();
        if (val == null) {
            localBuffer.get().putShort((short) 0);
        } else {
            int length;
            byte[] bytes;
            try {
                bytes = val.getBytes("UTF-8");
                length = bytes.length;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            short length1 = (short) length;
            localBuffer.get().putShort(length1);
            if (length > 0) {
                localBuffer.get().put(bytes);
            }
        }
    }

    /**
     * Bytes are decoded with the platform default charset. An empty, absent or truncated string
     * returns "" rather than null.
     */
    public String popString16() {
        String ret;
        int len = popLengthInShort();
        if (len > 0 && len <= buffer.remaining()) {
            byte[] buf = new byte[len];
            buffer.get(buf);
            ret = new String(buf);
        } else {
            ret = "";
        }

        return ret;
    }

    /**
     * Layout is a 16-bit count followed by 4 bytes per int; null writes count 0.
     */
    public void pushIntArray(int[] vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.length;
            pushShort((short) len);
            for (int i = 0; i < len; i++) {
                pushInt(vals[i]);
            }
        }
    }

    /**
     * Count 0 gives null, so an empty array comes back as null. Each element uses popInt, which
     * yields 0 once the buffer runs out.
     */
    public int[] popIntArray() {
        int len = popLengthInShort();

        int[] vals;
        if (len == 0) {
            vals = null;
        } else {
            vals = new int[len];
            for (int i = 0; i < len; i++) {
                vals[i] = popInt();
            }
        }

        return vals;
    }

    /**
     * Unlike the other arrays, the count here is a 32-bit int.
     */
    public void pushShortArray(short[] vals) {
        checkBuffer();
        if (vals == null) {
            pushInt(0);
        } else {
            int len = vals.length;
            pushInt(len);
            for (int i = 0; i < len; ++i) {
                pushShort(vals[i]);
            }
        }
    }

    public short[] popShortArray() {
        int len = popInt();
        // Rejects counts that cannot fit in what remains at two bytes per short; for example, 5
        // remaining bytes allow at most 2. A count of 0 returns an empty array, not null.
        if (len < 0 || len > buffer.remaining() / 2) {
            return null;
        }
        short[] vals = new short[len];
        for (int i = 0; i < len; ++i) {
            vals[i] = popShort();
        }

        return vals;
    }

    /**
     * Unboxes each element into a long[] and reuses the array overload, so the wire layout is
     * identical.
     */
    public void pushInt64Array(List<Long> vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            long[] vs = new long[vals.size()];
            for (int i = 0; i < vals.size(); i++) {
                vs[i] = vals.get(i);
            }
            pushInt64Array(vs);
        }
    }

    public void pushInt64Array(long[] vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.length;
            pushShort((short) len);
            for (int i = 0; i < len; i++) {
                pushInt64(vals[i]);
            }
        }
    }

    /**
     * Reads a 16-bit count followed by 8 bytes per element; count 0 gives null.
     */
    public long[] popInt64Array() {
        int len = popLengthInShort();

        long[] vals;
        if (len == 0) {
            vals = null;
        } else {
            vals = new long[len];
            for (int i = 0; i < len; i++) {
                vals[i] = popInt64();
            }
        }

        return vals;
    }

    /**
     * Copies into a String[] and delegates, giving the same layout as the array overload.
     */
    public void pushString16Array(List<String> vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            pushString16Array(vals.toArray(new String[vals.size()]));
        }
    }

    public void pushString16Array(String[] vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.length;
            pushShort((short) len);
            for (int i = 0; i < len; i++) {
                pushString16(vals[i]);
            }
        }
    }

    /**
     * Elements that were null or empty come back as "" from popString16.
     */
    public String[] popString16Array() {
        int len = popLengthInShort();

        String[] vals;
        if (len == 0) {
            vals = null;
        } else {
            vals = new String[len];
            for (int i = 0; i < len; i++) {
                vals[i] = popString16();
            }
        }

        return vals;
    }

    /**
     * Single-value writer used by pushMap. The runtime class picks the encoding, and a nested
     * packet is written whole, header included, via pushPacket, which pop reads back through
     * popPacket. Anything else, including null, throws.
     */
    private void push(Object o) {
        if (o instanceof Short) {
            pushShort((short) o);
        } else if (o instanceof Integer) {
            pushInt((int) o);
        } else if (o instanceof Long) {
            pushInt64((Long) o);
        } else if (o instanceof String) {
            pushString16((String) o);
        } else if (o instanceof Boolean) {
            pushBool((Boolean) o);
        } else if (o instanceof Byte) {
            pushByte((Byte) o);
        } else if (o instanceof IProtoPacket) {
            pushPacket((IProtoPacket) o);
        } else {
            throw new RuntimeException("Unsupported Object");
        }
    }

    /**
     * Layout is a 16-bit entry count, then each key followed by its value, in the map's iteration
     * order.
     */
    public <K, V> void pushMap(Map<K, V> vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.size();
            pushShort((short) len);
            for (Map.Entry<K, V> entry : vals.entrySet()) {
                K key = entry.getKey();
                V val = entry.getValue();
                push(key);
                push(val);
            }
        }
    }

    /**
     * Elements go through pushData, so nested packets are written without their header and nested
     * lists or sets as arrays with 16-bit counts.
     */
    public <V> void pushSet(Set<V> vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.size();
            pushShort((short) len);
            for (V item : vals) {
                pushData(item);
            }
        }
    }

    /**
     * Like pushSet, but every count is 32-bit, including those of nested lists and sets.
     */
    public <V> void pushSet32(Set<V> vals) {
        checkBuffer();
        if (vals == null) {
            pushInt(0);
        } else {
            int len = vals.size();
            pushInt(len);
            for (V item : vals) {
                pushData32(item);
            }
        }
    }

    /**
     * Lists and sets are converted with toArray and share the array path, in the collection's
     * iteration order.
     */
    private <V> void pushDataArray(List<V> vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            pushDataArray(vals.toArray());
        }
    }

    private <V> void pushDataArray(Set<V> vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            pushDataArray(vals.toArray());
        }
    }

    private <V> void pushDataArray(V[] vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.length;
            pushShort((short) len);
            for (V val : vals) {
                pushData(val);
            }
        }
    }

    /**
     * Differs from push in two ways: packets are written body-only through pushMarshall, and lists
     * or sets are written recursively as arrays with 16-bit counts.
     */
    private void pushData(Object o) {
        if (o instanceof Short) {
            pushShort((short) o);
        } else if (o instanceof Integer) {
            pushInt((int) o);
        } else if (o instanceof Long) {
            pushInt64((Long) o);
        } else if (o instanceof String) {
            pushString16((String) o);
        } else if (o instanceof Boolean) {
            pushBool((Boolean) o);
        } else if (o instanceof Byte) {
            pushByte((Byte) o);
        } else if (o instanceof IProtoPacket) {
            pushMarshall((IProtoPacket) o);
        } else if (o instanceof List) {
            pushDataArray((List) o);
        } else if (o instanceof Set) {
            pushDataArray((Set) o);
        } else {
            throw new RuntimeException("Unsupported Object");
        }
    }

    /**
     * 32-bit counterpart of pushDataArray, reached from pushData32 so that every nesting level
     * keeps 32-bit counts.
     */
    private <V> void pushDataArray32(List<V> vals) {
        checkBuffer();
        if (vals == null) {
            pushInt(0);
        } else {
            pushDataArray32(vals.toArray());
        }
    }

    private <V> void pushDataArray32(Set<V> vals) {
        checkBuffer();
        if (vals == null) {
            pushInt(0);
        } else {
            pushDataArray32(vals.toArray());
        }
    }

    private <V> void pushDataArray32(V[] vals) {
        checkBuffer();
        if (vals == null) {
            pushInt(0);
        } else {
            int len = vals.length;
            pushInt(len);
            for (V val : vals) {
                pushData32(val);
            }
        }
    }

    /**
     * Same dispatch as pushData, except that nested lists and sets get 32-bit counts.
     */
    private void pushData32(Object o) {
        if (o instanceof Short) {
            pushShort((short) o);
        } else if (o instanceof Integer) {
            pushInt((int) o);
        } else if (o instanceof Long) {
            pushInt64((Long) o);
        } else if (o instanceof String) {
            pushString16((String) o);
        } else if (o instanceof Boolean) {
            pushBool((Boolean) o);
        } else if (o instanceof Byte) {
            pushByte((Byte) o);
        } else if (o instanceof IProtoPacket) {
            pushMarshall((IProtoPacket) o);
        } else if (o instanceof List) {
            pushDataArray32((List) o);
        } else if (o instanceof Set) {
            pushDataArray32((Set) o);
        } else {
            throw new RuntimeException("Unsupported Object");
        }
    }

    /**
     * Writes the entries only, since the callers write the count first. A Set value becomes a
     * 32-bit count plus its elements, which is the shape popMapDataWithSet32Value reads.
     */
    private <K, V> void pushMapData32(Map<K, V> vals) {
        for (Map.Entry<K, V> entry : vals.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();
            pushData32(key);
            pushData32(value);
        }
    }

    /**
     * Writes a 32-bit entry count; null writes count 0, which the 32-bit pops return as null.
     */
    public <K, V> void pushMap32WithData32(Map<K, V> vals) {
        checkBuffer();
        if (vals == null) {
            pushInt(0);
        } else {
            int mapLen = vals.size();
            pushInt(mapLen);
            pushMapData32(vals);
        }
    }

    /**
     * Same entries as pushMap32WithData32, but with a 16-bit entry count.
     */
    public <K, V> void pushMap16WithData32(Map<K, V> vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int mapLen = vals.size();
            pushShort((short) mapLen);
            pushMapData32(vals);
        }
    }

    /**
     * The sample is used only for its runtime type, to choose a reader that mirrors push; its
     * value is ignored. For example, popMap(0L, "") reads long keys and string values.
     */
    private Object pop(Object o) {
        if (o instanceof Short) {
            return popShort();
        } else if (o instanceof Integer) {
            return popInt();
        } else if (o instanceof Long) {
            return popInt64();
        } else if (o instanceof String) {
            return popString16();
        } else if (o instanceof IProtoPacket) {
            return popPacket(o.getClass());
        } else if (o instanceof Boolean) {
            return popBool();
        } else if (o instanceof Byte) {
            return popByte();
        } else {
            throw new RuntimeException("Unsupported Object");
        }
    }

    /**
     * Count 0 returns null rather than an empty map. Duplicate keys collapse, with the later value
     * winning.
     */
    public <K, V> Map<K, V> popMap(K keySample, V valueSample) {
        int len = popLengthInShort();

        if (len == 0) {
            return null;
        } else {
            Map<K, V> vals = new HashMap<>();
            for (int i = 0; i < len; i++) {
                K key = (K) pop(keySample);
                V val = (V) pop(valueSample);
                vals.put(key, val);
            }
            return vals;
        }
    }

    /**
     * Reads elements with popData, so packets are expected body-only, as pushSet writes them.
     * Duplicates collapse in the HashSet.
     */
    public <V> Set<V> popSet(V sample) {
        int len = popLengthInShort();

        if (len == 0) {
            return null;
        } else {
            Set<V> vals = new HashSet<>();
            for (int i = 0; i < len; i++) {
                V val = (V) popData(sample);
                vals.add(val);
            }
            return vals;
        }
    }

    /**
     * Only the count width differs from popSet. A negative count yields an empty set because the
     * loop never runs.
     */
    public <V> Set<V> popSet32(V sample) {
        int len = popInt();

        if (len == 0) {
            return null;
        } else {
            Set<V> vals = new HashSet<>();
            for (int i = 0; i < len; i++) {
                V val = (V) popData(sample);
                vals.add(val);
            }
            return vals;
        }
    }

    /**
     * Read counterpart of pushData for scalar and packet types; packets are read body-only via
     * popMarshall.
     */
    private Object popData(Object o) {
        if (o instanceof Byte) {
            return popByte();
        } else if (o instanceof Short) {
            return popShort();
        } else if (o instanceof Integer) {
            return popInt();
        } else if (o instanceof Long) {
            return popInt64();
        } else if (o instanceof String) {
            return popString16();
        } else if (o instanceof Boolean) {
            return popBool();
        } else if (o instanceof IProtoPacket) {
            return popMarshall(((IProtoPacket) o).getClass());
        } else {
            throw new RuntimeException("Unsupported Object");
        }
    }

    /**
     * The entry count comes from the caller. Each entry is a key, a 32-bit set length and that
     * many values, matching a Set value written by pushMapData32.
     */
    public <K, V> Map<K, Set<V>> popMapDataWithSet32Value(int size, K keySample, V valueSample) {
        Map<K, Set<V>> vals = new HashMap<>();
        for (int i = 0; i < size; i++) {
            K key = (K) popData(keySample);
            int setLen = popInt();
            Set<V> setVals = new HashSet<>();
            for (int j = 0; j < setLen; j++) {
                V val = (V) popData(valueSample);
                setVals.add(val);
            }
            vals.put(key, setVals);
        }
        return vals;
    }

    /**
     * Reads a 32-bit entry count; 0 gives null.
     */
    public <K, V> Map<K, Set<V>> popMap32WithSet32Value(K keySample, V valueSample) {
        int mapLen = popInt();
        if (mapLen == 0) {
            return null;
        }
        return popMapDataWithSet32Value(mapLen, keySample, valueSample);
    }

    /**
     * Reads a 16-bit entry count; 0 gives null.
     */
    public <K, V> Map<K, Set<V>> popMap16WithSet32Value(K keySample, V valueSample) {
        int mapLen = popLengthInShort();
        if (mapLen == 0) {
            return null;
        }
        return popMapDataWithSet32Value(mapLen, keySample, valueSample);
    }

    /**
     * Writes the nested packet whole, header included. Null is written as an empty packet, a
     * 10-byte header whose length field is 10.
     */
    public void pushPacket(IProtoPacket val) {
        checkBuffer();
        if (val == null) {
            localBuffer.get().put(new ProtoPacket().marshall());
        } else {
            localBuffer.get().put(val.marshall());
        }
    }

    /**
     * Points this temporary packet at the caller's ByteBuffer and reads the 10 header bytes, which
     * advances the shared position past them.
     */
    private void popHeader(ByteBuffer buf) {
        unmarshall(buf);

        len = popInt();
        uri = popInt();
        appid = popShort();
    }

    /**
     * The header length is only compared with PACKET_HEAD_LENGTH and is never used to skip bytes.
     * The new instance reads its fields from the same ByteBuffer, so the outer packet's next pop
     * continues where the nested one stopped. A non-null packet that pushed no fields also comes
     * back as null.
     */
    public IProtoPacket popPacket(Class clz) {
        try {
            ProtoPacket proto = new ProtoPacket();
            proto.popHeader(buffer);
            // A header-only packet stands for a null value
            if (proto.len == PACKET_HEAD_LENGTH) {
                return null;
            }

            IProtoPacket packet = (IProtoPacket) clz.newInstance();
            packet.unmarshall(buffer);
            return packet;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a 16-bit count, then each element whole via pushPacket; null elements become
     * header-only packets.
     */
    public void pushPacketArray(IProtoPacket[] vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.length;
            pushShort((short) len);
            for (int i = 0; i < len; i++) {
                pushPacket(vals[i]);
            }
        }
    }

    /**
     * Count 0 gives null. Each element is read with popPacket, so header-only entries come back as
     * null.
     */
    public IProtoPacket[] popPacketArray(Class clz) {
        int len = popLengthInShort();

        IProtoPacket[] vals;
        if (len == 0) {
            vals = null;
        } else {
            vals = new IProtoPacket[len];
            for (int i = 0; i < len; i++) {
                vals[i] = popPacket(clz);
            }
        }

        return vals;
    }

    /**
     * Marshals val in its own write buffer and copies everything after the 10-byte header, so no
     * length precedes the body. Null writes nothing.
     */
    public void pushMarshall(IProtoPacket val) {
        checkBuffer();
        if (val != null) {
            byte[] bytes = val.marshall();
            localBuffer.get().put(bytes, PACKET_HEAD_LENGTH, bytes.length - PACKET_HEAD_LENGTH);
        }
    }

    /**
     * Builds a new instance and has it read its fields directly from this packet's ByteBuffer,
     * advancing the shared position. The class needs an accessible no-argument constructor.
     */
    public <T extends IProtoPacket> T popMarshall(Class<T> clz) {
        T packet;

        try {
            packet = clz.newInstance();
            packet.unmarshall(buffer);

        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        return packet;
    }

    /**
     * Writes a 16-bit count, then each body via pushMarshall.
     */
    public void pushMarshallArray(IProtoPacket[] vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.length;
            pushShort((short) len);
            for (int i = 0; i < len; i++) {
                pushMarshall(vals[i]);
            }
        }
    }

    /**
     * Array.newInstance creates an array of the actual element class, so the cast to T[] holds at
     * run time. Count 0 gives null.
     */
    public <T extends IProtoPacket> T[] popMarshallArray(Class<T> clz) {
        int len = popLengthInShort();

        IProtoPacket[] vals;
        if (len == 0) {
            vals = null;
        } else {
            vals = (T[]) Array.newInstance(clz, len);
            for (int i = 0; i < len; i++) {
                vals[i] = popMarshall(clz);
            }
        }

        return (T[]) vals;
    }

    /**
     * Writes a 16-bit count, then each element via pushBytes, so null elements read back as null.
     */
    public void pushBytesArray(byte[][] vals) {
        checkBuffer();
        if (vals == null) {
            pushShort((short) 0);
        } else {
            int len = vals.length;
            pushShort((short) len);
            for (int i = 0; i < len; i++) {
                pushBytes(vals[i]);
            }
        }
    }

    /**
     * Each element is read with popBytes and may be null if it was empty or truncated.
     */
    public byte[][] popBytesArray() {
        int len = popLengthInShort();

        byte[][] vals;
        if (len == 0) {
            vals = null;
        } else {
            vals = new byte[len][];
            for (int i = 0; i < len; i++) {
                vals[i] = popBytes();
            }
        }

        return vals;
    }


    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public int getCtid() {
        return ctid;
    }

    public void setCtid(int ctid) {
        this.ctid = ctid;
    }

    /**
     * Setters that return this so calls can be chained.
     */
    public ProtoPacket uuid(long uuid) {
        this.uuid = uuid;
        return this;
    }

    public ProtoPacket ctid(int ctid) {
        this.ctid = ctid;
        return this;
    }

    /**
     * Copies only uuid and ctid from the other packet, none of its content.
     */
    public ProtoPacket inheritTrace(ProtoPacket packet) {
        this.setUuid(packet.getUuid());
        this.setCtid(packet.getCtid());
        return this;
    }

    /**
     * A ThreadLocal whose get returns false on a thread that has not set a value, where a plain
     * ThreadLocal would return null. It keeps a reference to the packet it was created with.
     */
    static class InitiallyFalseLocal extends ThreadLocal<Boolean> {
        final ProtoPacket owner;
        InitiallyFalseLocal(ProtoPacket packet) {
            owner = packet;
        }

        @Override
        protected Boolean initialValue() {
            return false;
        }
    }
}
