package com.dianping.archive;

/**
 * Reads the members and values of an archived object, in the order they were written.
 */
public interface ArchiveDecoder {

    /** The hash16 of the next member's name, or 0 at the end of the object. */
    int readMemberHash16() throws ArchiveException;

    boolean readBoolean() throws ArchiveException;

    int readInt() throws ArchiveException;

    long readLong() throws ArchiveException;

    double readDouble() throws ArchiveException;

    String readString() throws ArchiveException;

    long readDate() throws ArchiveException;

    <T> T readObject(ArchiveFactory<T> factory) throws ArchiveException;

    <T> T[] readArray(ArchiveFactory<T> factory) throws ArchiveException;

    String[] readStringArray() throws ArchiveException;

    int[] readIntArray() throws ArchiveException;

    /** Skips the next value whatever its type. */
    void skipAny() throws ArchiveException;

    // The same reads under the other names the models call them by.

    default int readMemberHash() throws ArchiveException {
        return readMemberHash16();
    }

    default int readMemberTag() throws ArchiveException {
        return readMemberHash16();
    }

    default int nextMemberHash() throws ArchiveException {
        return readMemberHash16();
    }

    default int nextMemberKey() throws ArchiveException {
        return readMemberHash16();
    }

    default int nextFieldHash() throws ArchiveException {
        return readMemberHash16();
    }

    default int nextFieldId() throws ArchiveException {
        return readMemberHash16();
    }

    default int nextField() throws ArchiveException {
        return readMemberHash16();
    }

    default int nextToken() throws ArchiveException {
        return readMemberHash16();
    }

    default int nextKey() throws ArchiveException {
        return readMemberHash16();
    }

    default int nextTag() throws ArchiveException {
        return readMemberHash16();
    }

    default void skipField() throws ArchiveException {
        skipAny();
    }

    default void skipValue() throws ArchiveException {
        skipAny();
    }

    default void skip() throws ArchiveException {
        skipAny();
    }
}
