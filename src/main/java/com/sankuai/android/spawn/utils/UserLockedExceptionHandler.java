package com.sankuai.android.spawn.utils;

import android.app.Activity;

/**
 * Handles a request that failed because the user's account is locked, on behalf of the page
 * that made it (SpawnConfig hands one to the base fragments; the favourites config keeps one).
 */
public interface UserLockedExceptionHandler {

    void handle(Activity activity, Exception e);
}
