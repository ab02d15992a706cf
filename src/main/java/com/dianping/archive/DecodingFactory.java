package com.dianping.archive;

/**
 * Creates the model for a class hash (the hash16 of its class name) and typed arrays of it.
 * createInstance returns null for a class hash the model does not know.
 */
public interface DecodingFactory<T> extends ArchiveFactory<T> {
}
