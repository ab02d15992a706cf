/*
 * Callback type that receives download content, flagged as video or not, and returns the content
 * to use in its place.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

public interface GlobalDownloadContentInterceptor {

    DownloadContent intercept(boolean isVideo, DownloadContent downloadContent);

}
