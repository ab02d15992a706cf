/*
 * Holds a server object as a class hash plus an ordered map from member-name hash to value, and
 * converts it to and from a tagged big-endian byte form. Reading goes through Unarchiver (the byte
 * constructor, createArray and decode), and writing goes through the private write method.
 * toByteArray, decodeToObject, the Parcelable pair and equals/hashCode all work on those bytes.
 * The typed getters look a name up by hash16 and fall back to 0, false or null. Changes go through
 * Editor, which works on a copy of the map and returns a fresh object.
 */
package com.dianping.archive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A generic archived object: a class hash and members keyed by the hash16 of their names, as the
 * mapi servers send them (see Unarchiver for the format). Immutable; edit() gives an Editor that
 * generates a changed copy.
 */
public class DPObject implements Parcelable, Decoding {

    /**
     * An instance from createInstance carries the class hash but no members until decode fills
     * them.
     */
    public static final DecodingFactory<DPObject> DECODER = new DecodingFactory<DPObject>() {
        @Override
        public DPObject[] createArray(int length) {
            return new DPObject[length];
        }

        @Override
        public DPObject createInstance(int classHash) {
            return new DPObject(classHash);
        }
    };

    public static final Parcelable.Creator<DPObject> CREATOR = new Parcelable.Creator<DPObject>() {
        @Override
        public DPObject createFromParcel(Parcel source) {
            // Reads back the single byte array that writeToParcel writes and parses it as an
            // archive, so the two must stay in step.
            byte[] data = source.createByteArray();
            return new DPObject(data, 0, data.length);
        }

        @Override
        public DPObject[] newArray(int size) {
            return new DPObject[size];
        }
    };

    private int classHash;
    /**
     * LinkedHashMap keeps the order in which members were read or put, and write emits them in
     * that order, so the bytes, equals and hashCode all depend on it.
     */
    private LinkedHashMap<Integer, Object> members = new LinkedHashMap<>();

    public DPObject() {
        this(0);
    }

    public DPObject(String className) {
        this(className == null ? 0 : hash16(className));
    }

    DPObject(int classHash) {
        this.classHash = classHash;
    }

    /**
     * Reads an object from its archived bytes. Bytes that hold no object give an empty one.
     */
    public DPObject(byte[] data, int offset, int length) {
        try {
            // A top value that is not an object, such as an array, is dropped and leaves this
            // object empty with class hash 0. A malformed archive is logged and gives the same
            // empty object.
            Object o = new Unarchiver(data, offset, length).readAny();
            if (o instanceof DPObject) {
                this.classHash = ((DPObject) o).classHash;
                this.members = ((DPObject) o).members;
            }
        } catch (ArchiveException e) {
            com.dianping.util.Log.e("DPObject", "malformed archive", e);
        }
    }

    /**
     * The 16-bit hash that names a member or a class in the archive: the string's hashCode with
     * its high half folded onto its low half.
     */
    public static int hash16(String name) {
        // Example: "abc".hashCode() is 96354, or 0x17862. XOR with 0x1 gives 0x17863, and the mask
        // gives 0x7863, or 30819. Only 65536 values exist, so names with equal hash16 address the
        // same member.
        int h = name.hashCode();
        return (h ^ (h >>> 16)) & 0xffff;
    }

    /** Same as new DPObject(data, offset, length). */
    public static DPObject fromBytes(byte[] data, int offset, int length) {
        return new DPObject(data, offset, length);
    }

    /** Same as new DPObject(data, offset, length). */
    public static DPObject parse(byte[] data, int offset, int length) {
        return new DPObject(data, offset, length);
    }

    public static DPObject createObject(byte[] data, int offset, int length) {
        return new DPObject(data, offset, length);
    }

    public static DPObject[] createArray(byte[] data, int offset, int length) {
        try {
            Object o = new Unarchiver(data, offset, length).readAny();
            // Gives null for a malformed archive or a top value that is not an array; elements
            // that are not objects become null entries.
            return o instanceof Object[] ? toObjects((Object[]) o) : null;
        } catch (ArchiveException e) {
            com.dianping.util.Log.e("DPObject", "malformed archive", e);
            return null;
        }
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int hash;
        // A member hash of 0 ends the object. A hash met twice keeps the later value but the
        // earlier position, as LinkedHashMap.put does.
        while ((hash = unarchiver.readMemberHash16()) > 0) {
            members.put(hash, unarchiver.readAny());
        }
    }

    public <T> T decodeToObject(ArchiveFactory<T> factory) throws ArchiveException {
        // Decodes by round trip: the object is written out again and read back through the
        // factory, so each call costs a full write and read.
        byte[] data = toByteArray();
        return new Unarchiver(data).readObject(factory);
    }

    public static <T> T[] decodeToObjectArray(DPObject[] objects, ArchiveFactory<T> factory) throws ArchiveException {
        if (objects == null) {
            return null;
        }
        // The result has the input's length, and null entries stay null at the same index.
        T[] array = factory.createArray(objects.length);
        for (int i = 0; i < objects.length; i++) {
            array[i] = objects[i] == null ? null : objects[i].decodeToObject(factory);
        }
        return array;
    }

    /** Same as decodeToObjectArray. */
    public static <T> T[] decodeArray(DPObject[] objects, ArchiveFactory<T> factory) throws ArchiveException {
        return decodeToObjectArray(objects, factory);
    }

    /** Whether the object holds any member (an empty or unreadable archive holds none). */
    public boolean isValid() {
        // An object with a class hash but no members also counts as invalid.
        return !members.isEmpty();
    }

    public boolean isClass(String className) {
        // This compares hashes, so another class name with the same hash16 also matches.
        return classHash == hash16(className);
    }

    public int getClassHash() {
        return classHash;
    }

    public boolean contains(String name) {
        return members.containsKey(hash16(name));
    }

    public Object getValue(String name) {
        return members.get(hash16(name));
    }

    /** The members by the hash16 of their names, in archive order (read-only). */
    public java.util.Map<Integer, Object> members() {
        return java.util.Collections.unmodifiableMap(members);
    }

    public String getString(String name) {
        Object v = getValue(name);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String name) {
        // An absent member and one of another type both give 0, as the getters here give 0, false
        // or null; use contains to tell them from a real zero. A long is narrowed, so 4294967297
        // reads as 1.
        Object v = getValue(name);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String name) {
        Object v = getValue(name);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public double getDouble(String name) {
        Object v = getValue(name);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    /** A date member, in milliseconds. */
    public long getTime(String name) {
        return getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = getValue(name);
        return v instanceof Boolean && (Boolean) v;
    }

    public DPObject getObject(String name) {
        Object v = getValue(name);
        return v instanceof DPObject ? (DPObject) v : null;
    }

    public DPObject[] getArray(String name) {
        Object v = getValue(name);
        // A member that is not an array gives null, not an empty array.
        return v instanceof Object[] ? toObjects((Object[]) v) : null;
    }

    public String[] getStringArray(String name) {
        Object v = getValue(name);
        if (!(v instanceof Object[])) {
            return null;
        }
        Object[] a = (Object[]) v;
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i] instanceof String ? (String) a[i] : null;
        }
        return r;
    }

    public int[] getIntArray(String name) {
        Object v = getValue(name);
        if (!(v instanceof Object[])) {
            return null;
        }
        Object[] a = (Object[]) v;
        int[] r = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            // Non-number elements read as 0, and values stored boxed by putIntArray come back
            // unchanged.
            r[i] = a[i] instanceof Number ? ((Number) a[i]).intValue() : 0;
        }
        return r;
    }

    private static DPObject[] toObjects(Object[] a) {
        DPObject[] r = new DPObject[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i] instanceof DPObject ? (DPObject) a[i] : null;
        }
        return r;
    }

    public Editor edit() {
        return new Editor(this);
    }

    /** The archived bytes of this object, readable by Unarchiver and new DPObject(bytes, ...). */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, this);
        return out.toByteArray();
    }

    /** The archived bytes of an array of objects (the form an array answer takes). */
    public static byte[] toByteArray(DPObject[] array) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, array);
        return out.toByteArray();
    }

    private static void u16(ByteArrayOutputStream out, int v) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so 0x1234 goes out as 0x12 then
        // 0x34. Every multi-byte number built on this is big-endian.
        out.write(v >>> 8);
        out.write(v);
    }

    private static void i32(ByteArrayOutputStream out, int v) {
        u16(out, v >>> 16);
        u16(out, v);
    }

    private static void i64(ByteArrayOutputStream out, long v) {
        i32(out, (int) (v >>> 32));
        i32(out, (int) v);
    }

    private static void write(ByteArrayOutputStream out, Object v) {
        if (v == null) {
            out.write(Unarchiver.NULL);
        } else if (v instanceof Boolean) {
            out.write((Boolean) v ? Unarchiver.TRUE : Unarchiver.FALSE);
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            out.write(Unarchiver.INT);
            i32(out, ((Number) v).intValue());
        } else if (v instanceof Long) {
            out.write(Unarchiver.LONG);
            i64(out, (Long) v);
        } else if (v instanceof Number) {
            out.write(Unarchiver.DOUBLE);
            i64(out, Double.doubleToLongBits(((Number) v).doubleValue()));
        } else if (v instanceof String) {
            byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
            // Lengths count UTF-8 bytes, not characters: "héllo" is 6 bytes. Up to 65535 bytes use
            // a 2-byte STRING length; anything longer uses a 4-byte LONG_STRING length.
            if (b.length < 0x10000) {
                out.write(Unarchiver.STRING);
                u16(out, b.length);
            } else {
                out.write(Unarchiver.LONG_STRING);
                i32(out, b.length);
            }
            out.write(b, 0, b.length);
        } else if (v instanceof DPObject) {
            DPObject o = (DPObject) v;
            out.write(Unarchiver.OBJECT);
            // Only the low 16 bits of the class hash are written. Each member follows as MEMBER,
            // its hash and its value, written recursively, and END closes the object.
            u16(out, o.classHash);
            for (Map.Entry<Integer, Object> e : o.members.entrySet()) {
                out.write(Unarchiver.MEMBER);
                u16(out, e.getKey());
                write(out, e.getValue());
            }
            out.write(Unarchiver.END);
        } else if (v instanceof int[]) {
            int[] a = (int[]) v;
            out.write(Unarchiver.ARRAY);
            i32(out, a.length);
            for (int x : a) {
                // Each int is boxed and written as its own INT, giving the same bytes as an
                // Object[] of Integers.
                write(out, x);
            }
        } else if (v instanceof Object[]) {
            Object[] a = (Object[]) v;
            out.write(Unarchiver.ARRAY);
            i32(out, a.length);
            for (Object x : a) {
                write(out, x);
            }
        } else {
            // Types outside this list, such as a List stored through Editor.put, fail here, when
            // toByteArray, equals, hashCode or parceling runs, not when the value is stored.
            throw new IllegalArgumentException("cannot archive " + v.getClass());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality is on the bytes: same class hash and the same members in the same order. The
        // same members in another order are unequal, and each call writes out both objects.
        return o instanceof DPObject && java.util.Arrays.equals(toByteArray(), ((DPObject) o).toByteArray());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(toByteArray());
    }

    @Override
    public String toString() {
        return "DPObject(" + classHash + ")" + members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(toByteArray());
    }

    /**
     * Builds a changed copy of a DPObject; generate() returns it and leaves the source unchanged.
     */
    public static class Editor {
        private final int classHash;
        private final LinkedHashMap<Integer, Object> members;

        Editor(DPObject source) {
            this.classHash = source.classHash;
            // Copies the source's map, so edits never reach the source, but values such as nested
            // objects are shared.
            this.members = new LinkedHashMap<>(source.members);
        }

        private Editor set(String name, Object value) {
            members.put(hash16(name), value);
            return this;
        }

        public Editor put(String name, Object value) {
            // An int[] is boxed and other arrays are copied one level deep, so later writes to the
            // caller's array do not show; any other value is stored as given.
            if (value instanceof int[]) {
                return putIntArray(name, (int[]) value);
            }
            if (value instanceof Object[]) {
                return set(name, ((Object[]) value).clone());
            }
            return set(name, value);
        }

        public Editor putString(String name, String value) {
            return set(name, value);
        }

        public Editor putInt(String name, int value) {
            // The Java type stored picks the archive tag: putInt gives INT, putLong and putTime
            // give LONG, and putDouble gives DOUBLE.
            return set(name, value);
        }

        public Editor putLong(String name, long value) {
            return set(name, value);
        }

        public Editor putDouble(String name, double value) {
            return set(name, value);
        }

        public Editor putBoolean(String name, boolean value) {
            return set(name, value);
        }

        /** A date member, in milliseconds. */
        public Editor putTime(String name, long time) {
            return set(name, time);
        }

        public Editor putObject(String name, DPObject value) {
            return set(name, value);
        }

        public Editor putArray(String name, DPObject[] value) {
            return set(name, value == null ? null : value.clone());
        }

        public Editor putStringArray(String name, String[] value) {
            return set(name, value == null ? null : value.clone());
        }

        public Editor putIntArray(String name, int[] value) {
            if (value == null) {
                return set(name, null);
            }
            Object[] boxed = new Object[value.length];
            for (int i = 0; i < value.length; i++) {
                boxed[i] = value[i];
            }
            return set(name, boxed);
        }

        public Editor remove(String name) {
            members.remove(hash16(name));
            return this;
        }

        public DPObject build() {
            return generate();
        }

        public DPObject generate() {
            DPObject o = new DPObject(classHash);
            // The map is copied again, so edits made to this Editor after generate do not change
            // objects it already returned.
            o.members = new LinkedHashMap<>(members);
            return o;
        }
    }
}
