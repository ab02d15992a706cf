package com.dianping.imagemanager.utils;

/**
 * Where an image view's load stands: nothing asked yet, loading, shown, or failed.
 */
public enum DataRequireState {
    IDLE,
    REQUIRING,
    SUCCEED,
    FAILED
}
