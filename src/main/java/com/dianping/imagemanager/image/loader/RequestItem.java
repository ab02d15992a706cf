/*
 * Pairs one image request with its listener and holds the result once a loader assigns it.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener2;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.meituan.android.paladin.PaladinResources;

class RequestItem<Request extends BaseImageRequest> {
    static {
        PaladinResources.register("63789726ded01070efc2bf6f569232ad");
    }

    /**
     * Null until a loader sets it, for example to the shared error result when a download fails.
     */
    public ImageResult result;
    public Request request;
    public DownloadListener2 callback;

    public RequestItem(Request request, DownloadListener2 callback) {
        this.request = request;
        this.callback = callback;
    }
}
