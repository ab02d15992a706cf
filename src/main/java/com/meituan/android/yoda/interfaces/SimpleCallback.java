package com.meituan.android.yoda.interfaces;

/**
 * A callback with nothing to hand over.
 */
public interface SimpleCallback {

    void onCallback();
}
