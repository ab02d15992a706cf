package com.dianping.shield.preload;

/**
 * A part of a Shield page that can be kept in ShieldPreloadManager's pool and used again by a later
 * page: clearState() makes it as new, onDestroy() lets it go for good.
 */
public interface PreloadListener {
    void clearState();

    void onDestroy();
}
