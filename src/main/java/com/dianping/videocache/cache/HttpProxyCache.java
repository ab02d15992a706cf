/*
 * Serves a player's HTTP request from a file cache, pulling missing bytes from the remote source
 * in the background, and can also preload the start of a file. processRequest writes headers and
 * then loops over read(). read() blocks while the wanted range is not cached: it asks
 * readSourceAsync to start or steer a single HttpSourceRequireTask on the executor, then waits up
 * to a second on sourceDataLock for the task's signal. taskLock guards the current-task reference,
 * and stopLock keeps cache appends, completion and shutdown from interleaving. Task failures raise
 * a shared counter, and read() throws once that counter reaches three.
 */
package com.dianping.videocache.cache;

import android.text.TextUtils;

import com.dianping.videocache.base.VideoCacheEnvironment;
import com.dianping.videocache.cache.file.FileCache;
import com.dianping.videocache.cache.file.FileCacheIndex;
import com.dianping.videocache.tools.Logger;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Proxy for {@link HttpUrlSource} with caching support ({@link FileCache}).
 */
class HttpProxyCache {

    static {b.a("4a841b5473d4649c741e111f568cdcac");}

    private static final String TAG = "ProxyCache";

    final FileCache cache;
    /**
     * Each failed background task adds one to this; readers check it after every wait and reset it
     * to zero when they throw.
     */
    final AtomicInteger readSourceErrorsCount;
    HttpUrlSource source;
    /**
     * Readers block on this monitor. Each append by the task, and the task's final report, calls
     * notifyAll on it.
     */
    private final Object sourceDataLock = new Object();
    /**
     * Held while a task appends or completes the cache, during shutdown, and when a task is
     * cancelled, so none of these can interleave with the cache being closed.
     */
    final Object stopLock = new Object();
    /**
     * Starts at -1, so the first percentage computed for a source of known length always differs
     * and reaches the listener.
     */
    private volatile int percentsAvailable = -1;
    private volatile boolean stopped;
    private final ExecutorService sourceReaderExecutor = Jarvis.a("videoview-HttpProxyCache", 1);
    /**
     * The one download task currently in use; it is replaced, moved or cancelled only while
     * taskLock is held.
     */
    private HttpSourceRequireTask currentHttpSourceRequireTask = null;
    final Object taskLock = new Object();
    private CacheListener listener;
    /**
     * Set as soon as a player read needs source data; from then on processPreload returns, or
     * stops at its next check.
     */
    private boolean playerSourceRequest = false;

    private static final int MAX_READ_SOURCE_ATTEMPTS = 3;
    private static final float NO_CACHE_BARRIER = .2f;

    public HttpProxyCache(HttpUrlSource source, FileCache cache) {
        this.source = Preconditions.checkNotNull(source);
        this.cache = Preconditions.checkNotNull(cache);
        this.readSourceErrorsCount = new AtomicInteger();
    }

    /**
     * Headers go out first. The body is then streamed from the requested range offset to the end
     * of the source, and the socket's output stream is closed in every case.
     */
    public void processRequest(GetRequest request, Socket socket) throws IOException, ProxyCacheException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(socket.getOutputStream());
            String responseHeaders = newResponseHeaders(request);
            out.write(responseHeaders.getBytes("UTF-8"));

            int offset = request.rangeOffset;
            Logger.d(TAG, "GetRequest=" + request.hashCode() + "  offset=" + offset);
            responseWithCache(request, out, offset);
            Logger.d(TAG, "GetRequest=" + request.hashCode() + "  DONE");
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Example: real length 1000, partial request at offset 200 gives status 206, Content-Length
     * 800 and Content-Range bytes 200-999/1000. If the length is negative, both length headers are
     * left out, though a partial request still gets 206.
     */
    private String newResponseHeaders(GetRequest request) throws IOException, ProxyCacheException {
        // 获取mime
        String mime = source.getMime();
        // mime是否可用
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        // 获取文件长度
        int length = source.realLength();
        // 是否声明文件长度
        boolean lengthKnown = length >= 0;
        // 是否获取部分文件内容
        long contentLength = request.partial ? length - request.rangeOffset : length;
        // 是否响应部分数据
        boolean addRange = lengthKnown && request.partial;
        return new StringBuilder()
                .append(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n")
                .append(lengthKnown ? String.format("Content-Length: %d\n", contentLength) : "")
                .append(addRange ? String.format("Content-Range: bytes %d-%d/%d\n", request.rangeOffset, length - 1, length) : "")
                .append(mimeKnown ? String.format("Content-Type: %s\n", mime) : "")
                .append("\n") // headers end
                .toString();
    }

    /**
     * The target is clamped to the source length, so asking for 500000 bytes of a 300000-byte
     * source preloads 300000. Nothing is done if a player is already reading or the first
     * preloadSize bytes are already cached.
     */
    public void processPreload(int preloadSize) throws ProxyCacheException {
        preloadSize = Math.min(preloadSize, source.length());
        if (preloadSize <= 0) {
            return;
        }
        String str = "";
        if (Logger.isLoggable()) {
            str = ProxyCacheUtils.computeMD5(source.getUrl());
        }
        if (playerSourceRequest) {
            Logger.d(TAG,"video preload cancelled for player playing. " +"urlMD5 = " + str);
            return;
        }
        if (cache.isAvailable(0, preloadSize)) {
            Logger.d(TAG,"video has preloaded. " + "urlMD5 = " + str);
            return;
        }
        Logger.d(TAG, "preload start!! " + "urlMD5 = " + str);
        cache.setDataFileLength(preloadSize);
        byte[] buffer = new byte[8192];
        int offset = 0;
        while (true) {
            // A null request and a false player flag route this through the preload branch of
            // readSourceAsync. Passing preloadSize caps the read, so it returns -1 once offset
            // reaches that size.
            int readBytes = read(null, buffer, offset, buffer.length, false, preloadSize);
            if (readBytes == -1) {
                break;
            }
            if (playerSourceRequest) {
                Logger.d(TAG,"preload cancelled for player playing. " + "urlMD5 = " + str);
                break;
            }
            offset += readBytes;
            Logger.d(TAG,"preload data size = " + offset + ". urlMD5 = " + str);
            // Once the target is reached, a still-working task is cancelled unless a player took
            // over, since that task may now be serving the player. taskLock is taken before
            // stopLock, the same order readSourceAsync uses.
            if (offset >= preloadSize) {
                synchronized (taskLock) {
                    synchronized (stopLock) {
                        if (!playerSourceRequest && currentHttpSourceRequireTask != null && currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_WORKING) {
                            currentHttpSourceRequireTask.cancel();
                            currentHttpSourceRequireTask = null;
                        }
                    }
                }
                break;
            }
        }
        Logger.d(TAG, "preload finished!! " + "urlMD5 = " + str);
    }

    private void responseWithCache(GetRequest request, OutputStream out, int offset) throws ProxyCacheException, IOException {
        cache.setDataFileLength(-1);
        byte[] buffer = new byte[8192];
        int readBytes;
        // Reads chunk by chunk from the request offset; read returns -1 once offset reaches the
        // source length.
        while ((readBytes = read(request, buffer, offset, buffer.length, true, 0)) != -1) {
            out.write(buffer, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    /**
     * The limit is preloadSize when positive, otherwise the source length. Example: offset 8000
     * and sourceLength 10000 with an 8192-byte buffer give readSize min(8192, 2000) = 2000.
     */
    public int read(GetRequest request, byte[] buffer, int offset, int length, boolean isPlayerRequest, int preloadSize) throws ProxyCacheException {
        int readBytes;
        int sourceLength = preloadSize > 0 ? preloadSize : source.length();
        if (offset >= sourceLength)
            return -1;

        ProxyCacheUtils.assertBuffer(buffer, offset, length);

        int readSize = Math.min(length, sourceLength - offset);

        // The request is repeated on every pass, so a task that has finished or been cancelled is
        // replaced. If the proxy stops, the loop ends and the cache is read as it stands.
        while (!cache.isCompleted() && !cache.isAvailable(offset, readSize) && !stopped) {
            readSourceAsync(request, offset, isPlayerRequest, preloadSize);

            waitForSourceData();
            checkReadSourceErrorsCount();
            Logger.d(TAG, "read source offset = " + offset);
        }

        readBytes = cache.read(buffer, offset, readSize);
        // if completed
        if (cache.isCompleted() && percentsAvailable != 100) {
            percentsAvailable = 100;
            onCachePercentsAvailableChanged(100);
        }
        return readBytes;
    }

    /**
     * After three failed downloads the caller gets an exception. The counter is reset so a later
     * read starts with fresh attempts.
     */
    private void checkReadSourceErrorsCount() throws ProxyCacheException {
        int errorsCount = readSourceErrorsCount.get();
        if (errorsCount >= MAX_READ_SOURCE_ATTEMPTS) {
            readSourceErrorsCount.set(0);
            throw new ProxyCacheException("Error reading source " + errorsCount + " times");
        }
    }

    /**
     * Sets stopped under stopLock. A task still running sees this at its next stopLock check and
     * returns before appending to the closed cache.
     */
    public synchronized void shutdown() {
        synchronized (stopLock) {
            Logger.d(TAG, "Shutdown proxy for " + source);
            try {
                stopped = true;
                if (sourceReaderExecutor != null) {
                    sourceReaderExecutor.shutdown();
                }
                cache.close();
            } catch (ProxyCacheException e) {
                onError(e);
            }
        }
    }

    /**
     * A player request marks playerSourceRequest and cancels a task that has a range end, meaning
     * one started for preload. It then asks for an unbounded task with range end 0. A preload
     * request passes preloadSize as the task's range end.
     */
    private synchronized void readSourceAsync(GetRequest request, int offset, boolean isPlayRequest, int preloadSize) throws ProxyCacheException {
        if (stopped || cache.isCompleted()) {
            Logger.d(TAG, "readSourceAsync abort: task stopped or cache.isCompleted()");
            return;
        }

        synchronized (taskLock) {
            if (isPlayRequest) {
                playerSourceRequest = true;
                if (currentHttpSourceRequireTask != null && currentHttpSourceRequireTask.getRangeEnd() > 0) {
                    synchronized (stopLock) {
                        Logger.d(TAG,"interrupt old HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + " start offset=" + currentHttpSourceRequireTask.getStartOffset());
                        currentHttpSourceRequireTask.cancel();
                        currentHttpSourceRequireTask = null;
                    }
                }
                startSourceRequireTask(offset, 0);
            } else {
                startSourceRequireTask(offset, preloadSize);
            }
        }
    }

    /**
     * With no task, or one whose status is FINISHED or CANCELED (both >= FINISHED), a new task is
     * submitted. A pending task just moves its start. A working task is kept if offset lies
     * between its start and 2097152 bytes (2 MiB) past its current position. Example: start 0,
     * current 1000000: offset 2500000 keeps it, and offset 3200000 replaces it.
     */
    private void startSourceRequireTask(int offset, int preloadSize) throws ProxyCacheException {
        if (currentHttpSourceRequireTask == null || currentHttpSourceRequireTask.status() >= HttpSourceRequireTask.STATUS_FINISHED) {
            currentHttpSourceRequireTask = new HttpSourceRequireTask(offset);
            currentHttpSourceRequireTask.setRangeEnd(preloadSize);
            Logger.d(TAG, "new HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", offset=" + offset);
            sourceReaderExecutor.submit(currentHttpSourceRequireTask);
        } else if (currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_PENDING) {
            Logger.d(TAG,"HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", change offset=" + offset);
            currentHttpSourceRequireTask.changeOffset(offset);

        } else if (currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_WORKING) {
            // 涉及到播放起点的跳转问题
            if (offset < currentHttpSourceRequireTask.getStartOffset() || offset >= currentHttpSourceRequireTask.getCurrentOffset() + 2097152) {
                synchronized (stopLock) {
                    Logger.d(TAG, "interrupt old HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + " start offset=" + currentHttpSourceRequireTask.getStartOffset());
                    currentHttpSourceRequireTask.cancel();
                    currentHttpSourceRequireTask = null;
                }
                currentHttpSourceRequireTask = new HttpSourceRequireTask(offset);
                currentHttpSourceRequireTask.setRangeEnd(preloadSize);
                Logger.d(TAG, "new HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", offset=" + offset);
                sourceReaderExecutor.submit(currentHttpSourceRequireTask);
            }
        }
    }

    /**
     * The timed wait means a missed notify costs at most one second before the caller checks the
     * cache again. An interrupt turns into a ProxyCacheException.
     */
    private void waitForSourceData() throws ProxyCacheException {
        synchronized (sourceDataLock) {
            try {
                sourceDataLock.wait(1000);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    /**
     * Progress is reported first, then every reader waiting on sourceDataLock is woken.
     */
    void notifyNewCacheDataAvailable(long cacheAvailable, long sourceAvailable) {
        onCacheAvailable(cacheAvailable, sourceAvailable);
        synchronized (sourceDataLock) {
            sourceDataLock.notifyAll();
        }
    }

    /**
     * Example: 250 of 1000 bytes gives 25 percent. A zero-length source counts as 100. A negative
     * length suppresses the callback, but the computed value is still stored.
     */
    protected void onCacheAvailable(long cacheAvailable, long sourceLength) {
        boolean zeroLengthSource = sourceLength == 0;
        int percents = zeroLengthSource ? 100 : (int) (cacheAvailable * 100 / sourceLength);
        boolean percentsChanged = percents != percentsAvailable;
        boolean sourceLengthKnown = sourceLength >= 0;
        if (sourceLengthKnown && percentsChanged) {
            onCachePercentsAvailableChanged(percents);
        }
        percentsAvailable = percents;
    }

    private void onSourceRead() {
        percentsAvailable = 100;
        onCachePercentsAvailableChanged(percentsAvailable);
    }

    /**
     * Completes the cache only if the proxy is not stopped and the index reports all data present.
     * stopLock keeps shutdown from closing the cache in between.
     */
    void tryComplete() throws ProxyCacheException {
        synchronized (stopLock) {
            if (!isStopped() && cache.isIndexCompleted()) {
                cache.complete();
            }
        }
    }

    /**
     * An interrupted worker thread is treated the same as a stopped proxy.
     */
    boolean isStopped() {
        return Thread.currentThread().isInterrupted() || stopped;
    }

    void closeSource() {
        try {
            source.close();
        } catch (ProxyCacheException e) {
            onError(new ProxyCacheException("Error closing source " + source, e));
        }
    }

    /**
     * Interruptions are logged at debug level as expected events; any other error is logged as an
     * error with its stack trace.
     */
    final void onError(final Throwable e) {
        if (e instanceof InterruptedProxyCacheException) {
            Logger.d(TAG, "ProxyCache is interrupted");
        } else {
            Logger.e(TAG, "ProxyCache error", e);
        }
    }

    public void registerCacheListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    /**
     * Runs on whichever thread reports progress, either the download task or a reader finishing
     * the file.
     */
    protected void onCachePercentsAvailableChanged(int percentsAvailable) {
        if (listener != null) {
            Logger.d(TAG, "cache for url: " + source.getUrl() + " percents" + percentsAvailable);
            listener.onCacheAvailable(cache.file, source.getUrl(), percentsAvailable);
        }
    }

    /**
     * Downloads absent intervals of the cache, starting from currentOffset, one after another. It
     * stops when the cache completes, the task is cancelled, rangeEnd is passed, or the index has
     * no absent interval left. The status values are ordered, so a status of FINISHED or higher
     * means the task is no longer running.
     */
    private class HttpSourceRequireTask implements Runnable {
        public static final int STATUS_PENDING = 0;
        public static final int STATUS_WORKING = 1;
        public static final int STATUS_FINISHED = 2;
        public static final int STATUS_CANCELED = 3;
        /**
         * A rangeEnd of 0 means no limit; a positive value is the preload size.
         */
        private int offset, rangeEnd = 0;
        private volatile int currentOffset;
        private volatile int status = STATUS_PENDING;

        public HttpSourceRequireTask(int offset) {
            // currentOffset is volatile because startSourceRequireTask reads it from other threads
            // to decide whether to keep this task.
            this.offset = currentOffset = offset;
            status = STATUS_PENDING;
        }

        public void setRangeEnd(int rangeEnd) {
            this.rangeEnd = rangeEnd;
        }

        public int getRangeEnd() {
            return rangeEnd;
        }

        @Override
        public void run() {
            Logger.d(TAG, "HttpSourceRequireTask@" + hashCode() + " start. currentOffset = " + currentOffset);
            status = STATUS_WORKING;
            try {
                byte[] buffer = new byte[8192];
                while (!cache.isCompleted() && status != STATUS_CANCELED) {
                    // A preload task stops here once it reaches its range end.
                    if (rangeEnd > 0 && currentOffset >= rangeEnd) {
                        break;
                    }
                    // A null result means nothing is left to fetch from this offset, and the loop
                    // breaks.
                    FileCacheIndex.Interval absentInterval = cache.getFileCacheIndex().getNextAbcentInterval(currentOffset);
                    Logger.d(TAG, "HttpSourceRequireTask@" + hashCode() + " currentOffset = " + currentOffset + " abcentInterval=" + absentInterval);
                    if (absentInterval != null) {
                        int lengthToGo = absentInterval.getLength();
                        int readBytes;
                        synchronized (stopLock) {
                            if (isStopped()) {
                                return;
                            }
                        }

                        Logger.d(TAG, "HttpSourceRequireTask@" + hashCode() + " source.open() = " + absentInterval.start + " lengthToGo=" + lengthToGo);
                        // The source is reopened at the gap's start, and currentOffset jumps
                        // there, so appends land at the right file position.
                        source.open(absentInterval.start, rangeEnd);
                        currentOffset = absentInterval.start;
                        // Reads never go past the gap's length, so bytes already cached after it
                        // are not overwritten. Example: a 10000-byte gap is read as 8192 and then
                        // 1808.
                        while (lengthToGo > 0 && (readBytes = source.read(buffer, Math.min(buffer.length, lengthToGo))) != -1) {
                            synchronized (stopLock) {
                                // Cancellation is checked under the same lock that cancellers
                                // hold, so a cancelled or stopped task appends nothing more.
                                if (isStopped() || status == STATUS_CANCELED) {
                                    return;
                                }
                                cache.append(currentOffset, buffer, readBytes);
                            }
                            lengthToGo -= readBytes;
                            Logger.d(TAG, "source read lengthToGo = " + lengthToGo);
                            currentOffset += readBytes;
                            VideoCacheEnvironment.getInstance().getSpeedTracker().track(ProxyCacheUtils.decode(source.getUrl()), readBytes);
                            // The download position is reported as the available amount, so
                            // percentages follow this task's progress through the file.
                            notifyNewCacheDataAvailable(currentOffset, source.length());
                        }
                        source.close();

                    } else {
                        break;
                    }
                }

                VideoCacheEnvironment.getInstance().getSpeedTracker().stop(ProxyCacheUtils.decode(source.getUrl()));
                tryComplete();
                if (cache.isCompleted()) {
                    onSourceRead();
                }
            } catch (Throwable e) {
                readSourceErrorsCount.incrementAndGet();
                onError(e);
            } finally {
                // Whether the download ended normally or failed, the source is closed and the end
                // of the next available interval is reported, which wakes any waiting readers.
                closeSource();
                FileCacheIndex.Interval lastInterval = cache.getFileCacheIndex().getNextAvailableInterval(currentOffset);
                if (lastInterval != null) {
                    notifyNewCacheDataAvailable(lastInterval.end, source.length());
                }
            }
            // Reached once the loop ends or an exception has been handled; from here a new task
            // may replace this one.
            status = STATUS_FINISHED;
            Logger.d(TAG,"HttpSourceRequireTask@" + hashCode() + " end. " + "currentOffset = " + currentOffset);
        }

        public int getCurrentOffset() {
            return currentOffset;
        }

        public int getStartOffset() {
            return offset;
        }

        public void cancel() {
            status = STATUS_CANCELED;
        }

        public int status() {
            return status;
        }

        /**
         * Only a task that has not started can move, because a running one has already opened the
         * source at its offset.
         */
        public void changeOffset(int newOffset) {
            if (status == STATUS_PENDING) {
                offset = currentOffset = newOffset;
            }
        }
    }

}
