/*
 * Contract for objects that fill themselves from an ArchiveDecoder.
 */
package com.dianping.archive;

public interface ArchiveDecodable {
    public void decode(ArchiveDecoder decoder) throws ArchiveException;
}
