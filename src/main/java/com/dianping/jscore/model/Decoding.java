package com.dianping.jscore.model;

/**
 * A model that fills itself from the members an Unarchived reads (until readMemberHash16 gives 0).
 */
public interface Decoding {
    void decode(Unarchived unarchived) throws ArchiveException;
}
