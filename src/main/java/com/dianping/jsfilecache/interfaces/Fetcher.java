package com.dianping.jsfilecache.interfaces;

import android.net.Uri;

import com.dianping.jsfilecache.callback.Callback2;

/**
 * Loads the JS file a uri names (JsFileCache picks the fetcher by the uri's scheme); a pending
 * load can be cancelled by its callback.
 */
public interface Fetcher {
    void load(Uri uri, Callback2 callback);

    void cancel(Callback2 callback);
}
