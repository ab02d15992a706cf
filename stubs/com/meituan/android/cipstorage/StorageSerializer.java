package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's older, untyped serializer contract (its callers read and write
 * their objects as Object): turns a stored value to a string and back.
 */
public interface StorageSerializer {
    Object deserializeFromString(String data);

    String serializeAsString(Object data);
}
