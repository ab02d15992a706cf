package com.dianping.jscore.model;

/**
 * Makes the model an Unarchived fills (readObject) and typed arrays of it (readArray).
 */
public interface DecodingFactory<T> {
    T[] createArray(int size);

    T createInstance();
}
