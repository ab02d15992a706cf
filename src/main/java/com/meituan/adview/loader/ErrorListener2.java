package com.meituan.adview.loader;

/**
 * Receives the exception a loader caught while loading, just before that loader returns null.
 */
public interface ErrorListener2 {
    public void onError(Exception e);
}
