package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's object callback (the short name its callers use): told how
 * a write went, and how a read went with the object read.
 */
public interface ac<T> {
    void a(boolean success, String storeName, p type, String key);

    void a(boolean success, String storeName, p type, String key, T value);
}
