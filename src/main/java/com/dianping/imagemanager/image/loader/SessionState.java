/*
 * Six states a loader session can be in, declared from INIT to FINISHED.
 */
package com.dianping.imagemanager.image.loader;

enum SessionState {
    INIT,
    PENDING,
    CACHE_CHECKING,
    HTTP_REQUIRING,
    DECODING,
    FINISHED,
}
