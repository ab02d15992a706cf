/*
 * Reads a tagged binary archive out of a byte range, with a single cursor, pos, that moves through
 * buf up to end. Each typed read takes one tag and then its payload. It accepts a few compatible
 * tags, with NULL giving a default, and throws ArchiveException for any other tag. An object is
 * handed to the instance the factory makes for its class hash, and that instance reads its members
 * back through this reader. Values nobody asked for go through readAny, so the cursor stays on
 * value boundaries. Calls must follow the order of the data, since every read moves pos past what
 * it consumed.
 */
package com.dianping.archive;

import java.nio.charset.StandardCharsets;

/**
 * Reads the binary archive format that the mapi servers answer in and that DPObject writes.
 * <p>
 * Every value starts with a one-byte tag: 'N' null, 'T'/'F' boolean, 'I' int (4 bytes), 'L' long
 * (8 bytes), 'D' double (8 bytes), 'U' date (8 bytes, milliseconds), 'S' string (2-byte length and
 * UTF-8), 'G' long string (4-byte length and UTF-8), 'A' array (4-byte count and the values), 'O'
 * object (2-byte class hash, then members, then 'Z'). A member is 'M', the 2-byte hash16 of its
 * name, and its value. Numbers are big-endian.
 */
public class Unarchiver implements ArchiveDecoder {

    /**
     * Tags are compared with the 0 to 255 value that next() returns, so each one is kept as an int
     * of its ASCII character.
     */
    static final int NULL = 'N';
    static final int TRUE = 'T';
    static final int FALSE = 'F';
    static final int INT = 'I';
    static final int LONG = 'L';
    static final int DOUBLE = 'D';
    static final int DATE = 'U';
    static final int STRING = 'S';
    static final int LONG_STRING = 'G';
    static final int ARRAY = 'A';
    static final int OBJECT = 'O';
    static final int MEMBER = 'M';
    static final int END = 'Z';

    /**
     * buf is the caller's array, read in place. end is one past the last readable byte, and pos is
     * the next byte to read; both are absolute indexes into buf.
     */
    private final byte[] buf;
    private final int end;
    private int pos;

    public Unarchiver(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Reads cover buf from offset up to offset + length - 1, so an archive can sit inside a larger
     * buffer.
     */
    public Unarchiver(byte[] data, int offset, int length) {
        this.buf = data;
        this.pos = offset;
        this.end = offset + length;
    }

    private int next() throws ArchiveException {
        if (pos >= end) {
            throw new ArchiveException("unexpected end of archive at " + pos);
        }
        // The & 0xff mask turns the signed byte into 0 to 255, so byte 0xC8 gives 200, not -56.
        return buf[pos++] & 0xff;
    }

    /**
     * Gives -1 at the end instead of throwing, and consumes nothing, so readMemberHash16 can treat
     * the end of data as the end of members.
     */
    private int peek() {
        return pos < end ? buf[pos] & 0xff : -1;
    }

    private int u16() throws ArchiveException {
        // Java evaluates operands left to right, so the first byte is the high one: bytes 0x01
        // 0x2C give 300.
        return (next() << 8) | next();
    }

    private int i32() throws ArchiveException {
        return (next() << 24) | (next() << 16) | (next() << 8) | next();
    }

    private long i64() throws ArchiveException {
        // The low half is masked because a low word of 0xFFFFFFFF would otherwise sign-extend to
        // -1 and set every high bit.
        return ((long) i32() << 32) | (i32() & 0xffffffffL);
    }

    private String utf8(int len) throws ArchiveException {
        // The length is checked against the remaining bytes before decoding, so a corrupt length
        // throws ArchiveException instead of reading past end.
        if (len < 0 || pos + len > end) {
            throw new ArchiveException("bad string length " + len);
        }
        String s = new String(buf, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return s;
    }

    private ArchiveException unexpected(int tag, String what) {
        // pos - 1 is the offset of the tag that was just consumed.
        return new ArchiveException("expected " + what + " but found '" + (char) tag + "' at " + (pos - 1));
    }

    @Override
    public int readMemberHash16() throws ArchiveException {
        // Peeks rather than reads, so nothing is consumed when the data has run out.
        int tag = peek();
        if (tag == MEMBER) {
            pos++;
            return u16();
        }
        // Both END and the end of data return 0, which is the value that stops member loops such
        // as skipMembers.
        if (tag == END) {
            pos++;
            return 0;
        }
        if (tag < 0) {
            return 0;
        }
        // next() consumes the bad tag, so the message reports its offset.
        throw unexpected(next(), "member");
    }

    /** Same as readMemberHash16. */
    public int readMemberHash() throws ArchiveException {
        return readMemberHash16();
    }

    /** Same as readMemberHash16. */
    public int nextFieldHash() throws ArchiveException {
        return readMemberHash16();
    }

    @Override
    public boolean readBoolean() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case TRUE:
                return true;
            case FALSE:
            // NULL reads as false, just as it reads as 0 in the numeric readers.
            case NULL:
                return false;
            default:
                throw unexpected(tag, "boolean");
        }
    }

    @Override
    public int readInt() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case INT:
                return i32();
            case LONG:
                // A LONG is narrowed to its low 32 bits, so 0x100000005 gives 5.
                return (int) i64();
            case NULL:
                return 0;
            default:
                throw unexpected(tag, "int");
        }
    }

    @Override
    public long readLong() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case INT:
                return i32();
            case LONG:
            // DATE is 8 bytes of milliseconds, which is why readDate just calls readLong.
            case DATE:
                return i64();
            case NULL:
                return 0;
            default:
                throw unexpected(tag, "long");
        }
    }

    @Override
    public double readDouble() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case DOUBLE:
                return Double.longBitsToDouble(i64());
            case INT:
                // INT and LONG widen to double, so a whole number archived as an int still reads
                // here.
                return i32();
            case LONG:
                return i64();
            case NULL:
                return 0;
            default:
                throw unexpected(tag, "double");
        }
    }

    @Override
    public String readString() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case STRING:
                // 'S' holds up to 65535 bytes behind its 2-byte length; 'G' covers longer text.
                return utf8(u16());
            case LONG_STRING:
                return utf8(i32());
            case NULL:
                return null;
            default:
                throw unexpected(tag, "string");
        }
    }

    @Override
    public long readDate() throws ArchiveException {
        return readLong();
    }

    /**
     * Reads an object through the factory; the factory's instance for the class hash reads its
     * own members. A class the factory does not know is skipped and gives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T readObject(ArchiveFactory<T> factory) throws ArchiveException {
        int tag = next();
        if (tag == NULL) {
            return null;
        }
        if (tag != OBJECT) {
            throw unexpected(tag, "object");
        }
        // The class hash is consumed before the factory is asked, so the cursor is past it whether
        // or not the class is known.
        int classHash = u16();
        // With no factory the object is skipped and null is returned.
        T instance = factory == null ? null : factory.createInstance(classHash);
        if (instance instanceof Decoding) {
            ((Decoding) instance).decode(this);
        } else if (instance instanceof ArchiveDecodable) {
            ((ArchiveDecodable) instance).decode(this);
        } else {
            // Consumes every member and the closing 'Z', so the next read starts after this
            // object.
            skipMembers();
            return null;
        }
        return instance;
    }

    public DPObject readDPObject() throws ArchiveException {
        return readObject(DPObject.DECODER);
    }

    @Override
    public <T> T[] readArray(ArchiveFactory<T> factory) throws ArchiveException {
        int tag = next();
        if (tag == NULL) {
            return null;
        }
        if (tag != ARRAY) {
            throw unexpected(tag, "array");
        }
        int count = i32();
        // The factory sizes the typed array from the count in the data.
        T[] array = factory.createArray(count);
        for (int i = 0; i < count; i++) {
            // A NULL element stays null, and an element of a class the factory does not know also
            // becomes null.
            array[i] = readObject(factory);
        }
        return array;
    }

    @Override
    public String[] readStringArray() throws ArchiveException {
        int tag = next();
        if (tag == NULL) {
            return null;
        }
        if (tag != ARRAY) {
            throw unexpected(tag, "array");
        }
        // Each element goes through readString, so it may be 'S', 'G' or 'N'.
        String[] array = new String[i32()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readString();
        }
        return array;
    }

    @Override
    public int[] readIntArray() throws ArchiveException {
        int tag = next();
        if (tag == NULL) {
            return null;
        }
        if (tag != ARRAY) {
            throw unexpected(tag, "array");
        }
        int[] array = new int[i32()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readInt();
        }
        return array;
    }

    /** Reads any value as its plain Java form (DPObject for objects, Object[] for arrays). */
    Object readAny() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return i32();
            case LONG:
            case DATE:
                return i64();
            case DOUBLE:
                return Double.longBitsToDouble(i64());
            case STRING:
                return utf8(u16());
            case LONG_STRING:
                return utf8(i32());
            case ARRAY: {
                // Nested arrays recurse, so an array of arrays becomes Object[] inside Object[].
                Object[] array = new Object[i32()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = readAny();
                }
                return array;
            }
            case OBJECT: {
                // The DPObject takes the class hash, then reads its own members from this reader.
                DPObject obj = new DPObject(u16());
                obj.decode(this);
                return obj;
            }
            default:
                throw unexpected(tag, "value");
        }
    }

    @Override
    public void skipAny() throws ArchiveException {
        // Skipping parses and builds the whole value, so it costs as much as reading it.
        readAny();
    }

    /** Same as skipAny. */
    public void skipAnyObject() throws ArchiveException {
        readAny();
    }

    private void skipMembers() throws ArchiveException {
        // Every member value is consumed through readAny, whatever its type, until the member hash
        // comes back 0.
        while (readMemberHash16() > 0) {
            readAny();
        }
    }
}
