package com.dianping.imagemanager.utils.downloadphoto.urlcompleter;

import com.dianping.imagemanager.utils.ImageUri;

/**
 * Gives the url to download for an image uri and the size it is shown at. No size-completion
 * rule is configured in this app, so the url is the uri's own.
 */
public class UrlCompleter2 {

    public static String complete(ImageUri uri, int width, int height) {
        return uri == null ? null : uri.getOriginalUri();
    }
}
