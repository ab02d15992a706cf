package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's serializer contract: turns a stored value to a string and
 * back.
 */
public interface ICIPSerializer<T> {
    String serializeAsString(T data);

    T deserializeFromString(String data);
}
