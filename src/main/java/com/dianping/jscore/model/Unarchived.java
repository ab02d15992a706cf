package com.dianping.jscore.model;

import java.nio.charset.StandardCharsets;

/**
 * Reads a value the JS engine hands to Java (a bridge call's argument, a computed view model) in
 * its binary form, the one JsonBinaryEncoder writes for the debug engine.
 * <p>
 * Every value starts with a one-byte tag: 'N' null, 'B' boolean (one byte, 0 or 1), 'D' number
 * (8-byte double, JS has no other), 'S' string (4-byte length and UTF-8), 'A' array (4-byte count
 * and the values), 'O' object (members, then a 4-byte 0). A member is the 4-byte String.hashCode
 * of its name and its value; readers know members by the low 16 bits of that hash. Numbers are
 * big-endian.
 */
public class Unarchived {

    static final int NULL = 'N';
    static final int BOOLEAN = 'B';
    static final int NUMBER = 'D';
    static final int STRING = 'S';
    static final int ARRAY = 'A';
    static final int OBJECT = 'O';

    private final byte[] buf;
    private final int end;
    private int pos;

    public Unarchived(byte[] data) {
        this(data, 0, data.length);
    }

    public Unarchived(byte[] data, int offset, int length) {
        this.buf = data;
        this.pos = offset;
        this.end = offset + length;
    }

    private int next() throws ArchiveException {
        if (pos >= end) {
            throw new ArchiveException("unexpected end of archive at " + pos);
        }
        return buf[pos++] & 0xff;
    }

    private int i32() throws ArchiveException {
        return (next() << 24) | (next() << 16) | (next() << 8) | next();
    }

    private ArchiveException unexpected(int tag, String what) {
        return new ArchiveException("expected " + what + " but found '" + (char) tag + "' at " + (pos - 1));
    }

    /**
     * Reads the tag of the next value ('N', 'B', 'D', 'S', 'A', 'O'; 0 at the end) and leaves
     * what follows it: after 'A' readMemberHash16 gives the count, after 'O' the members.
     */
    public byte peek() {
        return pos < end ? buf[pos++] : 0;
    }

    /**
     * The next member's name hash (its low 16 bits) in the object being read, 0 at the object's
     * end; after an array's tag (peek) the array's count.
     */
    public int readMemberHash16() throws ArchiveException {
        if (pos >= end) {
            return 0;
        }
        return i32() & 0xFFFF;
    }

    public boolean readBoolean() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case BOOLEAN:
                return next() != 0;
            case NULL:
                return false;
            default:
                throw unexpected(tag, "boolean");
        }
    }

    public double readDouble() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case NUMBER:
                return Double.longBitsToDouble(((long) i32() << 32) | (i32() & 0xffffffffL));
            case NULL:
                return 0;
            default:
                throw unexpected(tag, "number");
        }
    }

    public String readString() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case STRING:
                return string();
            case NULL:
                return null;
            default:
                throw unexpected(tag, "string");
        }
    }

    private String string() throws ArchiveException {
        int len = i32();
        if (len < 0 || pos + len > end) {
            throw new ArchiveException("bad string length " + len);
        }
        String s = new String(buf, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return s;
    }

    /** The count of the array that starts here, -1 for null. */
    private int arrayCount() throws ArchiveException {
        int tag = next();
        if (tag == NULL) {
            return -1;
        }
        if (tag != ARRAY) {
            throw unexpected(tag, "array");
        }
        return i32();
    }

    public double[] readDoubleArray() throws ArchiveException {
        int count = arrayCount();
        if (count < 0) {
            return null;
        }
        double[] array = new double[count];
        for (int i = 0; i < count; i++) {
            array[i] = readDouble();
        }
        return array;
    }

    public boolean[] readBoolArray() throws ArchiveException {
        int count = arrayCount();
        if (count < 0) {
            return null;
        }
        boolean[] array = new boolean[count];
        for (int i = 0; i < count; i++) {
            array[i] = readBoolean();
        }
        return array;
    }

    public String[] readStringArray() throws ArchiveException {
        int count = arrayCount();
        if (count < 0) {
            return null;
        }
        String[] array = new String[count];
        for (int i = 0; i < count; i++) {
            array[i] = readString();
        }
        return array;
    }

    /**
     * Reads an object into the factory's new instance, which reads its own members; an instance
     * that is no Decoding stays as made and the members are passed over.
     */
    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        int tag = next();
        if (tag == NULL) {
            return null;
        }
        if (tag != OBJECT) {
            throw unexpected(tag, "object");
        }
        T instance = factory.createInstance();
        if (instance instanceof Decoding) {
            ((Decoding) instance).decode(this);
        } else {
            skipMembers();
        }
        return instance;
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        int count = arrayCount();
        if (count < 0) {
            return null;
        }
        T[] array = factory.createArray(count);
        for (int i = 0; i < count; i++) {
            array[i] = readObject(factory);
        }
        return array;
    }

    /** Passes over the next value, whatever it is. */
    public void skipAny() throws ArchiveException {
        int tag = next();
        switch (tag) {
            case NULL:
                return;
            case BOOLEAN:
                pos += 1;
                return;
            case NUMBER:
                pos += 8;
                return;
            case STRING:
                string();
                return;
            case ARRAY:
                for (int count = i32(); count > 0; count--) {
                    skipAny();
                }
                return;
            case OBJECT:
                skipMembers();
                return;
            default:
                throw unexpected(tag, "value");
        }
    }

    private void skipMembers() throws ArchiveException {
        while (i32() != 0) {
            skipAny();
        }
    }
}
