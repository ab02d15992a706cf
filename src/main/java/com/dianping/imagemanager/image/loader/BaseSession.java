/*
 * Groups the SessionEntry objects that share a request key, so one load can serve all of them.
 * initSession must run first: it copies shared settings from the first request, creates the queue,
 * sets state INIT and stores the helper. add merges each new entry's size and color needs into the
 * session-wide maxima. remove drops entries, and when the queue empties it marks the session
 * FINISHED and reports the request key to the RunningSessionHelper. add and remove lock the
 * session itself, which a task also locks while draining entries.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

abstract class BaseSession<Request extends BaseImageRequest> {
    private static final String TAG = "BaseSession";

    /**
     * cache type
     */
    private long cacheType;

    /**
     * contentType
     */
    private int contentType;

    /**
     * cache bucket
     */
    private CacheBucket cacheBucket;

    /**
     * the image local cache identifier
     */
    private String cacheKey;

    /**
     * the image request identifier
     */
    private String requestKey;

    /**
     * the current state of the session
     */
    private SessionState state;

    /**
     * origin image url
     */
    private String originUrl;

    /**
     * image uri
     */
    private ImageUri imageUri;

    /**
     * a collection of SessionEntry
     */
    private Queue<SessionEntry<Request>> sessionEntryQueue;

    /**
     * The maximum width of the images in different requests in the queue
     */
    private int maxWidth = 0;

    /**
     * The maximum height of the images in different requests in the queue
     */
    private int maxHeight = 0;

    /**
     * 如果存在ARGB_8888的请求或带图片处理的请求，
     * 表示的是要以ARGB_8888来获取数据
     */
    private boolean isARGB8888 = false;

    /**
     * 是否使用磁盘存储
     */
    private boolean isDiskCacheEnabled = true;

    /**
     * 是否开启性能监控
     */
    private boolean shouldMonitorPerf = false;

    /**
     * Taken from the first request only; later entries do not change it.
     */
    private boolean isScaleByShortEdge = true;
    /**
     * 初始化这个session的request, 用于取session的公共参数
     */
    public Request peekRequest;

    /**
     * 当前Session所属的RunningSessionHelper
     */
    private RunningSessionHelper runningSessionHelper;

    /**
     * Fields stay unset until initSession runs; calling size, add or remove before then fails
     * because the queue is null.
     */
    public BaseSession() {}

    /**
     * The shared settings come from this first entry alone. Its add always succeeds on the new
     * empty queue, so the method returns true.
     */
    public boolean initSession(SessionEntry<Request> request, RunningSessionHelper helper) {
        this.peekRequest = request.request;
        this.originUrl = peekRequest.url();
        this.imageUri = peekRequest.imageUri();
        this.shouldMonitorPerf = peekRequest.isMonitorPerfEnabled();
        this.cacheType = peekRequest.getCacheType();
        this.requestKey = peekRequest.getRequestKey();
        this.contentType = peekRequest.getContentType();
        this.cacheBucket = peekRequest.getCacheBucket();

        this.sessionEntryQueue = new ConcurrentLinkedQueue<>();
        this.state = SessionState.INIT;
        this.runningSessionHelper = helper;
        // Any positive cache type turns disk caching on; zero or a negative value turns it off.
        this.isDiskCacheEnabled = cacheType > 0;
        this.isScaleByShortEdge = peekRequest.isScaleByShortEdge();
        return this.add(request);
    }

    public long getCacheType() {
        return cacheType;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCacheKey() {
        // Computed lazily from the first request and kept, so later entries never change the key.
        if (cacheKey == null) {
            cacheKey = peekRequest.getDiskCacheKey();
        }
        return cacheKey;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public SessionState getState() {
        return state;
    }

    public void setState(SessionState state) {
        this.state = state;
    }

    /**
     * 返回当前Session是否正在执行异步任务
     *
     * @return 当前Session是否正在执行异步任务
     */
    public boolean isRunning() {
        // 如果当前state是初始化态或者是结束态，说明Session没有在执行任务
        if (state == SessionState.INIT || state == SessionState.FINISHED)
            return false;
        // Any state other than INIT or FINISHED counts as running, for example PENDING.
        return true;
    }

    /**
     * 当前Session中有多少SessionEntry
     */
    public int size() {
        // ConcurrentLinkedQueue.size walks the whole queue, so the cost grows with the number of
        // entries.
        return sessionEntryQueue.size();
    }

    /**
     * 在session中添加 sessionEntry，同一个listener已存在时不添加
     *
     * @param request 当前添加的sessionEntry
     * @return 是否添加成功
     */
    synchronized public boolean add(SessionEntry<Request> request) {
        // Duplicates are found by reference identity of the listener. A duplicate is rejected
        // before the maxima are touched, so it cannot enlarge the decode size.
        for (SessionEntry<Request> sessionEntry : sessionEntryQueue) {
            if (sessionEntry.callbackListener == request.callbackListener) {
                return false;
            }
        }

        // The maxima only grow. With widths 100, 300 and 200 added in turn, maxWidth stays 300,
        // even after the 300 entry is removed.
        if (request.request.getWidth() > maxWidth) {
            this.maxWidth = request.request.getWidth();
        }
        if (request.request.getHeight() > maxHeight) {
            this.maxHeight = request.request.getHeight();
        }
        // Sticky: one entry that asks for ARGB_8888 or has an image processor makes the whole
        // session decode in ARGB_8888.
        if (request.request.isARGB8888() || request.request.getImageProcessor() != null) {
            isARGB8888 = true;
        }
        this.sessionEntryQueue.add(request);
        return true;
    }

    /**
     * 移除队列中的sessionEntry
     */
    synchronized public void remove(Iterator<SessionEntry<Request>> iterator) {
        // The iterator must come from this session's getIterator, so the removal acts on
        // sessionEntryQueue.
        iterator.remove();
        if (isEmpty()) {
            setState(SessionState.FINISHED);
            // Fires once per emptying, with the key copied from the first request.
            runningSessionHelper.onSessionEmpty(requestKey);
        }
    }

    public boolean isEmpty() {
        return sessionEntryQueue.isEmpty();
    }

    public Iterator<SessionEntry<Request>> getIterator() {
        // ConcurrentLinkedQueue iterators are weakly consistent: they do not throw on concurrent
        // change, but they may miss entries added after iteration starts.
        return sessionEntryQueue.iterator();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public boolean isARGB8888() {
        return isARGB8888;
    }

    public boolean isDiskCacheEnabled() {
        return isDiskCacheEnabled;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public ImageUri getImageUri() {
        return imageUri;
    }

    public boolean isMonitorPerfEnabled() {
        return shouldMonitorPerf;
    }

    public CacheBucket getCacheBucket() {
        return cacheBucket;
    }

    public boolean isScaleByShortEdge() {
        return isScaleByShortEdge;
    }
}
