package com.dianping.prenetwork;

/**
 * Where a prefetch model stands: registered (INIT), ready to request (PREPARE), waiting for the
 * models it consumes (WAIT), requesting (ING), answered (SUCCESS), failed (FAIL), or no longer to
 * be served (INVALID).
 */
public enum PrefetchStatus {
    INIT,
    PREPARE,
    WAIT,
    ING,
    SUCCESS,
    FAIL,
    INVALID
}
