/*
 * Factory that creates arrays and single instances of T for generic callers.
 */
package com.dianping.archive;

public interface ArchiveFactory<T> {

    T[] createArray(int length);

    T createInstance(int count);

}
