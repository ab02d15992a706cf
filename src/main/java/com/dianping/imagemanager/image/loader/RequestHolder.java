package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The requests for one image that a loader serves with one load. The first request gives the
 * shared parameters; later ones can only widen the size and pixel format. Once the last request
 * is removed the holder is finished and takes no more.
 */
class RequestHolder<Request extends BaseImageRequest> {

    public Request request;
    private String key;
    private RunningSessionHelper helper;
    private volatile SessionState state = SessionState.INIT;
    private final ConcurrentLinkedQueue<RequestItem<Request>> items = new ConcurrentLinkedQueue<>();
    private int width;
    private int height;
    private boolean argb8888;

    void init(String key, RunningSessionHelper helper) {
        this.key = key;
        this.helper = helper;
    }

    /**
     * Adds the item unless the holder is finished or already serves the same listener for the
     * same request.
     */
    public synchronized boolean accept(RequestItem<Request> item) {
        if (state == SessionState.FINISHED) {
            return false;
        }
        for (RequestItem<Request> existing : items) {
            if (existing.callback == item.callback && existing.request == item.request) {
                return false;
            }
        }
        if (request == null) {
            request = item.request;
        }
        width = Math.max(width, item.request.getWidth());
        height = Math.max(height, item.request.getHeight());
        if (item.request.getProcessor() != null) {
            argb8888 = true;
        }
        items.add(item);
        return true;
    }

    /**
     * Removes the item the iterator stands on; the last removal reports the holder empty.
     */
    public synchronized void removeItem(Iterator<RequestItem<Request>> iterator) {
        iterator.remove();
        if (items.isEmpty() && helper != null) {
            helper.onSessionEmpty(key);
        }
    }

    public Iterator<RequestItem<Request>> getItemIterator() {
        return items.iterator();
    }

    public SessionState getState() {
        return state;
    }

    public void setState(SessionState state) {
        this.state = state;
    }

    /**
     * True once every request has left the holder (served or cancelled).
     */
    public boolean isCancelled() {
        return items.isEmpty();
    }

    String getKey() {
        return key;
    }

    /**
     * What the result should hold: -1 by the image type, 0 a bitmap, 1 or 2 the animated image's
     * bytes, 3 the file alone.
     */
    public int getMode() {
        return request.getPriority();
    }

    public ImageUri getUri() {
        return request.getImageUri();
    }

    public String getRequestUrl() {
        return request.getUrl();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isArgb8888() {
        return argb8888;
    }

    public boolean isDiskCacheEnabled() {
        return request.isExpiring();
    }

    public long getFileSize() {
        String path = getUri().getResolvedPath();
        return path == null ? 0 : new File(path).length();
    }
}
