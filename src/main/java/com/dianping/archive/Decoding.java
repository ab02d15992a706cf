package com.dianping.archive;

/**
 * A model that fills itself from the members an Unarchiver reads.
 */
public interface Decoding {
    void decode(Unarchiver unarchiver) throws ArchiveException;
}
