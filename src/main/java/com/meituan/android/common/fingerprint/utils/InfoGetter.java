package com.meituan.android.common.fingerprint.utils;

/**
 * One piece of the device fingerprint, read when get() is called (never before).
 */
public interface InfoGetter {

    Object get();
}
