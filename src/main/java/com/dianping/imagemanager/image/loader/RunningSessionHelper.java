/*
 * Callback, keyed by origin URL, for when a session becomes empty.
 */
package com.dianping.imagemanager.image.loader;

interface RunningSessionHelper {
    void onSessionEmpty(String originUrl);
}
