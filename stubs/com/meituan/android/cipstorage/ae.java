package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's data-version listener, under the short name its caller uses
 * (com.dianping.prenetwork.PrefetchDiskCache): told when a store is opened with a newer (a) or an
 * older (b) data version than the one it was last opened with.
 */
public interface ae {
    void a(m storage, int oldVersion, int newVersion);

    void b(m storage, int oldVersion, int newVersion);
}
