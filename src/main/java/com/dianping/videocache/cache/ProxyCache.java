/*
 * Serves one proxy request by writing HTTP response headers and then streaming bytes from a
 * FileCache. A single current SourceRequireTask, run on the executor, downloads missing intervals
 * from the HttpSource into that same cache. A reader loops in read: it asks readSourceAsync for
 * data at its offset, waits on readLock for up to one second, and wakes early when the task calls
 * onDataAvailable. The task reports percentages to the CacheListener and byte counts to the
 * manager's StatListener. Its failures raise errorCount, which checkErrors turns into an exception
 * on the reader's side. interruptLock keeps cache appends, task interruption, completion and
 * shutdown from interleaving, and writeLock serialises task submission.
 */
package com.dianping.videocache.cache;

import android.text.TextUtils;

import com.dianping.videocache.base.ProxyCacheManager;
import com.dianping.videocache.cache.file.FileCache;
import com.dianping.videocache.cache.file.FileCacheIndex;
import com.dianping.videocache.tools.VideoCacheLogger;
import com.sankuai.android.jarvis.Jarvis;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers proxy requests from the file cache while a background task fills the cache from the source.
 */
class ProxyCache {

    static {
        com.meituan.android.paladin.b.a("4a841b5473d4649c741e111f568cdcac");
    }

    /**
     * Monitor that readers wait on and that the task notifies after each appended chunk.
     */
    private final Object readLock = new Object();
    final Object interruptLock = new Object();

    HttpSource source;
    final FileCache cache;

    private CacheListener listener;
    /**
     * -1 until the first progress report, so that report is never taken as unchanged.
     */
    private volatile int percent = -1;
    private final ExecutorService executor;

    /**
     * Set by shutdown; read, readSourceAsync and the task check it to stop their work.
     */
    private volatile boolean stopped;

    /**
     * Incremented by each failing task run and reset to 0 by checkErrors once it reaches 3.
     */
    final AtomicInteger errorCount;

    /**
     * Reused, retargeted or replaced by submitTask, always under writeLock.
     */
    private SourceRequireTask currentTask = null;
    final Object writeLock = new Object();

    private boolean readSourceFlag = false;

    public ProxyCache(HttpSource source, FileCache cache) {
        this.executor = Jarvis.a("videoview-HttpProxyCache", 1);
        this.source = Preconditions.requireNonNull(source);
        this.cache = Preconditions.requireNonNull(cache);
        this.errorCount = new AtomicInteger();
    }

    /**
     * Headers go out before any body byte; the stream is closed in finally, also when the transfer
     * throws.
     */
    public void respond(HttpRequest request, Socket socket) throws IOException, ProxyCacheException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(socket.getOutputStream());
            String responseHeaders = buildHeaders(request);
            out.write(responseHeaders.getBytes("UTF-8"));
            int offset = request.offset;
            VideoCacheLogger.debug("ProxyCache", "GetRequest=" + request.hashCode() + "  offset=" + offset);
            transfer(request, out, offset);
            VideoCacheLogger.debug("ProxyCache", "GetRequest=" + request.hashCode() + "  DONE");
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * For a partial request at offset 1000 of a 5000-byte source, this gives a 206 status with
     * Content-Length 4000 and Content-Range bytes 1000-4999/5000. With a negative (unknown)
     * length, both lines are left out. Content-Type appears only when the source reports a MIME
     * type.
     */
    private String buildHeaders(HttpRequest request) throws IOException, ProxyCacheException {
        String mime = source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        int length = source.getContentLength();
        boolean lengthKnown = length >= 0;
        long contentLength = request.partial ? length - request.offset : length;
        boolean addRange = lengthKnown && request.partial;
        return new StringBuilder()
                .append(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n")
                .append(lengthKnown ? String.format("Content-Length: %d\n", contentLength) : "")
                .append(addRange ? String.format("Content-Range: bytes %d-%d/%d\n", request.offset, length - 1, length) : "")
                .append(mimeKnown ? String.format("Content-Type: %s\n", mime) : "")
                .append("\n")
                .toString();
    }

    /**
     * Copies chunks of up to 8 KB, advancing offset, until read returns -1 at the source end.
     * requestChecked is true with no length limit, so readSourceAsync may interrupt a
     * length-limited task.
     */
    private void transfer(HttpRequest request, OutputStream out, int offset) throws ProxyCacheException, IOException {
        cache.preallocate(-1);
        byte[] buffer = new byte[8192];
        int readBytes;
        while ((readBytes = read(request, buffer, offset, buffer.length, true, 0)) != -1) {
            out.write(buffer, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    /**
     * Blocks until the range is cached, the cache is complete or the proxy is stopped, then reads
     * from the file. A lengthLimit above 0 replaces the source length as the end. Example: with a
     * source length of 5000, offset 4096 and an 8192-byte buffer, at most 904 bytes are read;
     * offset 5000 returns -1 at once.
     */
    public int read(HttpRequest request, byte[] buffer, int exceptedStartOffset, int exceptedLength, boolean requestChecked, int lengthLimit) throws ProxyCacheException {

        int sourceLength;
        if (lengthLimit > 0) {
            sourceLength = lengthLimit;
        } else {
            sourceLength = source.getLength();
        }

        if (exceptedStartOffset >= sourceLength) {
            return -1;
        }

        CacheKeyUtils.checkBounds(buffer, exceptedStartOffset, exceptedLength);
        int exceptedReadLength = Math.min(exceptedLength, sourceLength - exceptedStartOffset);
        // Each pass re-requests the source, which does nothing when a running task already covers
        // the offset. It then waits up to one second for a notify and throws once three task
        // errors have piled up.
        while (!cache.isCompleted() && !cache.isRangeCached(exceptedStartOffset, exceptedReadLength) && !stopped) {
            readSourceAsync(request, exceptedStartOffset, requestChecked, lengthLimit);
            waitForData();
            checkErrors();
            VideoCacheLogger.debug("ProxyCache", "read source offset = " + exceptedStartOffset);
        }
        int fixReadLength = cache.read(buffer, exceptedStartOffset, exceptedReadLength);
        // Publishes 100 only if that value has not been published yet.
        if (cache.isCompleted() && percent != 100) {
            percent = 100;
            onCacheAvailable(100);
        }
        return fixReadLength;
    }

    /**
     * Three accumulated task errors abort the waiting reader; the reset gives the next read a
     * fresh count.
     */
    private void checkErrors() throws ProxyCacheException {
        int errors = errorCount.get();
        if (errors >= 3) {
            errorCount.set(0);
            throw new ProxyCacheException("Error reading source " + errors + " times");
        }
    }

    /**
     * stopped is set and the cache closed while interruptLock is held. A task blocked on that lock
     * therefore sees isStopped and returns without appending to a closed cache.
     */
    public synchronized void shutdown() {
        synchronized (interruptLock) {
            VideoCacheLogger.debug("ProxyCache", "Shutdown proxy for " + source);
            try {
                stopped = true;
                if (executor != null) {
                    executor.shutdown();
                }
                cache.close();
            } catch (ProxyCacheException e) {
                onError(e);
            }
        }
    }

    /**
     * When requestOffsetChecked is true (the transfer path), a current task with a length limit is
     * interrupted and an unlimited one is requested from offset. Otherwise the given limit is
     * passed on. Nothing happens once the proxy is stopped or the cache is complete.
     */
    private synchronized void readSourceAsync(HttpRequest request, int offset, boolean requestOffsetChecked, int lengthLimit) throws ProxyCacheException {

        if (stopped || cache.isCompleted()) {
            VideoCacheLogger.debug("ProxyCache", "readSourceAsync abort: task stopped or cache.isCompleted()");
            return;
        }

        synchronized (writeLock) {
            if (requestOffsetChecked) {

                readSourceFlag = true;

                if (currentTask != null && currentTask.getLengthLimit() > 0) {
                    synchronized (interruptLock) {
                        VideoCacheLogger.debug("ProxyCache", "interrupt old HttpSourceRequireTask@" + currentTask.hashCode() + " start offset=" + currentTask.getStartOffset());
                        currentTask.interrupt();
                        currentTask = null;
                    }
                }

                submitTask(offset, 0);

            } else {
                submitTask(offset, lengthLimit);
            }
        }

    }

    /**
     * A missing task, or one in state 2 or 3, is replaced by a new one. A waiting task is only
     * moved to the new offset and keeps its old length limit. Example for a running task at start
     * 0 and current 1 MB: offset 2.5 MB keeps it, while offset 3 MB replaces it.
     */
    private void submitTask(int offset, int lengthLimit) throws ProxyCacheException {
        if (currentTask == null || currentTask.getState() >= 2) {
            currentTask = new SourceRequireTask(offset);
            currentTask.setLengthLimit(lengthLimit);
            VideoCacheLogger.debug("ProxyCache", "new HttpSourceRequireTask@" + currentTask.hashCode() + ", offset=" + offset);
            executor.submit(currentTask);
        } else if (currentTask.getState() == 0) {
            VideoCacheLogger.debug("ProxyCache", "HttpSourceRequireTask@" + currentTask.hashCode() + ", change offset=" + offset);
            currentTask.resetOffset(offset);
        } else if (currentTask.getState() == 1) {
            // a running task is replaced when the wanted offset lies before it or more than 2 MB beyond it
            if (offset < currentTask.getStartOffset() || offset >= currentTask.getCurrentOffset() + 2 * 1024 * 1024) {
                // Interrupting only sets state 3, so the old task may still be running when the
                // new one is submitted; the shared lock stops it from appending afterwards.
                synchronized (interruptLock) {
                    VideoCacheLogger.debug("ProxyCache", "interrupt old HttpSourceRequireTask@" + currentTask.hashCode() + " start offset=" + currentTask.getStartOffset());
                    currentTask.interrupt();
                    currentTask = null;
                }
                currentTask = new SourceRequireTask(offset);
                currentTask.setLengthLimit(lengthLimit);
                VideoCacheLogger.debug("ProxyCache", "new HttpSourceRequireTask@" + currentTask.hashCode() + ", offset=" + offset);
                executor.submit(currentTask);
            }
        }
    }

    /**
     * Timed wait: even without a notify, the reader rechecks the cache after one second. A thread
     * interrupt becomes a ProxyCacheException.
     */
    private void waitForData() throws ProxyCacheException {
        synchronized (readLock) {
            try {
                readLock.wait(1000);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    void onDataAvailable(long readLength, long sourceLength) {
        onProgress(readLength, sourceLength);
        synchronized (readLock) {
            readLock.notifyAll();
        }
    }

    /**
     * Example: 2500 of 10000 bytes gives 25, and a zero length counts as 100. The value is
     * published only when the length is non-negative and the value changed, but it is stored
     * either way.
     */
    protected void onProgress(long readLength, long sourceLength) {

        int tempPercent;

        if (sourceLength == 0) {
            tempPercent = 100;
        } else {
            tempPercent = (int) ((readLength * 100) / sourceLength);
        }

        boolean publishNeeded = tempPercent != percent;
        if (sourceLength >= 0 && publishNeeded) {
            onCacheAvailable(tempPercent);
        }

        this.percent = tempPercent;
    }

    /**
     * Publishes 100 even if that value was already published.
     */
    private void onCompleted() {
        percent = 100;
        onCacheAvailable(percent);
    }

    /**
     * Locked so completion cannot run while shutdown is closing the cache; skipped once stopped.
     */
    void tryComplete() throws ProxyCacheException {
        synchronized (interruptLock) {
            if (!isStopped() && cache.isIndexComplete()) {
                cache.complete2();
            }
        }
    }

    /**
     * Covers both interruption of the calling thread and the stopped flag.
     */
    boolean isStopped() {
        return Thread.currentThread().isInterrupted() || stopped;
    }

    /**
     * Close failures are only logged, so the task's finally block never throws from here.
     */
    void closeSource() {
        try {
            source.close();
        } catch (ProxyCacheException e) {
            onError(new ProxyCacheException("Error closing source " + source, e));
        }
    }

    final void onError(final Throwable e) {
        if (e instanceof InterruptedProxyCacheException) {
            VideoCacheLogger.debug("ProxyCache", "ProxyCache is interrupted");
        } else {
            VideoCacheLogger.error("ProxyCache", "ProxyCache error", e);
        }
    }

    public void setCacheListener(CacheListener onCachePercentsChangedListener) {
        this.listener = onCachePercentsChangedListener;
    }

    /**
     * Passes the cache file, URL and percentage; does nothing when no listener is set.
     */
    protected void onCacheAvailable(int percents) {
        if (listener != null) {
            VideoCacheLogger.debug("ProxyCache", "cache for url: " + source.getUrl() + " percents" + percents);
            listener.onCacheAvailable(cache.file, source.getUrl(), percents);
        }
    }

    /**
     * Downloads missing byte intervals from currentOffset on until the cache is complete, the task
     * is interrupted, lengthLimit is reached, or no missing interval is returned.
     */
    private class SourceRequireTask implements Runnable {

        /**
         * 0 means no limit; any other value is an end offset that the loop stops before and that
         * is handed to source.open.
         */
        private int lengthLimit = 0;

        private int startOffset;
        // 0 = waiting, 1 = running, 2 = finished, 3 = interrupted
        private volatile int state = 0;
        /**
         * Volatile because submitTask reads it on the requesting thread to decide whether to keep
         * this task.
         */
        private volatile int currentOffset;

        public SourceRequireTask(int startOffset) {
            this.startOffset = startOffset;
            this.currentOffset = startOffset;
            this.state = 0;
        }

        public void setLengthLimit(int lengthLimit) {
            this.lengthLimit = lengthLimit;
        }

        public int getLengthLimit() {
            return lengthLimit;
        }

        @Override
        public void run() {

            VideoCacheLogger.debug("ProxyCache", "HttpSourceRequireTask@" + hashCode() + " start. currentOffset = " + currentOffset);

            // Once running, the task can no longer be retargeted by resetOffset.
            state = 1;

            try {

                final int MAX_READ_SIZE = 8 * 1024;
                final byte[] buffer = new byte[MAX_READ_SIZE];
                int readBytes = 0;

                while (!cache.isCompleted() && state != 3 && (lengthLimit <= 0 || currentOffset < lengthLimit)) {

                    FileCacheIndex.Interval absentInterval = cache.getIndex().getMissingInterval(currentOffset);

                    VideoCacheLogger.debug("ProxyCache", "HttpSourceRequireTask@" + hashCode() + " currentOffset = " + currentOffset + " abcentInterval=" + absentInterval);

                    if (absentInterval == null) {
                        break;
                    }

                    int lengthToGo = absentInterval.length();

                    // Checked before opening the source, so a stopped proxy opens nothing new.
                    synchronized (interruptLock) {
                        if (isStopped()) {
                            return;
                        }
                    }

                    VideoCacheLogger.debug("ProxyCache", "HttpSourceRequireTask@" + hashCode() + " source.open() = " + absentInterval.start + " lengthToGo=" + lengthToGo);

                    source.open(absentInterval.start, lengthLimit);
                    // Appends continue from the interval start, not from the old currentOffset.
                    currentOffset = absentInterval.start;

                    while (lengthToGo > 0 && (readBytes = source.read(buffer, Math.min(buffer.length, lengthToGo))) != -1) {

                        // The stop check and the append share interruptLock. No chunk is written
                        // once shutdown or an interrupt has taken that lock.
                        synchronized (interruptLock) {
                            if (isStopped() || state == 3) {
                                return;
                            }
                            cache.append(currentOffset, buffer, readBytes);
                        }

                        lengthToGo -= readBytes;

                        VideoCacheLogger.debug("ProxyCache", "source read lengthToGo = " + lengthToGo);

                        currentOffset += readBytes;

                        ProxyCacheManager.getInstance().getListener().track(CacheKeyUtils.getKey(source.getUrl()), readBytes);

                        // Wakes waiting readers after every chunk so they can recheck their range.
                        onDataAvailable(currentOffset, source.getLength());
                    }

                    source.close();
                }

                ProxyCacheManager.getInstance().getListener().stop(CacheKeyUtils.getKey(source.getUrl()));

                tryComplete();
                if (cache.isCompleted()) {
                    onCompleted();
                }

            } catch (Throwable e) {
                errorCount.incrementAndGet();
                onError(e);
            } finally {

                // The source is closed in every case. If the index has an interval after
                // currentOffset, its end is reported as progress, which wakes readers before their
                // one-second timeout.
                closeSource();

                FileCacheIndex.Interval interval = cache.getIndex().findIntervalAfter(currentOffset);
                if (interval != null) {
                    onDataAvailable(interval.end, source.getLength());
                }
            }

            state = 2;

            VideoCacheLogger.debug("ProxyCache", "HttpSourceRequireTask@" + hashCode() + " end. currentOffset = " + currentOffset);
        }

        public int getCurrentOffset() {
            return currentOffset;
        }

        public int getStartOffset() {
            return startOffset;
        }

        /**
         * Only flags state 3; run notices it at its next check, and getState then reports a value
         * of 2 or more, so submitTask starts a fresh task.
         */
        public void interrupt() {
            state = 3;
        }

        public int getState() {
            return state;
        }

        /**
         * Ignored once the task has started running.
         */
        public void resetOffset(int startOffset) {
            if (state == 0) {
                this.startOffset = startOffset;
                this.currentOffset = startOffset;
            }
        }
    }
}
