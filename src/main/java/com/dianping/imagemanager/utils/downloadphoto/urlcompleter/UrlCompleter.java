/*
 * Completes a URL, optionally for a target width and height.
 */
package com.dianping.imagemanager.utils.downloadphoto.urlcompleter;

interface UrlCompleter {
    String complete(String url);
    String complete(String url, int width, int height);
}
