package com.meituan.android.yoda.interfaces;

/**
 * Marks a window callback that wraps the one it replaced, so it is not wrapped twice.
 */
public interface WrappedCallback {
}
