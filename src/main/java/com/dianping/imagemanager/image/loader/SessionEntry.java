/*
 * Pairs one image request with the listener to notify about it. The download content slot is not
 * set by the constructor and stays null until filled later.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.meituan.android.paladin.b;

class SessionEntry<Request extends BaseImageRequest> {

    static {
        b.a("63789726ded01070efc2bf6f569232ad");
    }

    public Request request;

    public ImageDownloadListener callbackListener;

    public DownloadContent downloadContent;

    public SessionEntry(Request request, ImageDownloadListener callbackListener) {
        this.request = request;
        this.callbackListener = callbackListener;
    }
}
