/*
 * Groups the NetworkImageRequest items waiting on one download and tracks session state: flags
 * merged from accepted requests, the UrlRequest task, download timing and the downloaded data.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.meituan.android.paladin.PaladinResources;

class PhotoSession extends RequestHolder<NetworkImageRequest> {

    private boolean noCache = false;
    public boolean localOnly = false;
    public boolean usingBackupUrl = false;
    private UrlRequest task;
    /**
     * Negative while a download is being timed (the start time negated), then the duration in
     * milliseconds.
     */
    public long elapsedTime;
    public Object data;

    static {
        PaladinResources.register("84b5cb386a411efa17f52c33d0c1f79c");
    }

    @Override
    public synchronized boolean accept(RequestItem<NetworkImageRequest> item) {
        if (!super.accept(item)) {
            return false;
        }
        if (item.request.isForceRefresh()) {
            noCache = true;
        }
        if (item.request.isPreview()) {
            localOnly = true;
        }
        if (item.request.isProgressive()) {
            usingBackupUrl = true;
        }
        return true;
    }

    public boolean isNoCache() {
        return noCache;
    }

    public UrlRequest getTask() {
        return task;
    }

    public void setTask(UrlRequest task) {
        this.task = task;
    }

    /**
     * Prefers the task's current URL, which may be a fallback, over the request URL.
     */
    public String getUrl() {
        return task != null ? task.getUrl() : getRequestUrl();
    }
}
