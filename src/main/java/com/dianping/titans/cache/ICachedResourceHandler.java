package com.dianping.titans.cache;

import android.content.Context;

/**
 * Serves a page's resource from the app's own files in place of the network.
 */
public interface ICachedResourceHandler {
    /** Prepares the files (unpacks what the app ships). */
    void init(Context context);

    /** The local resource for the url, with its MIME type; null to let the page load it. */
    MimeTypeInputStream match(Context context, String packageName, String resourceUrl);
}
