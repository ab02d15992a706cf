/*
 * Serves one proxied HTTP GET to a socket from a file cache, filling missing byte ranges by
 * downloading from an HttpUrlSource in a background task. processRequest writes the headers, then
 * loops over read(), which waits on sourceDataLock in rounds of up to one second until the cache
 * holds the wanted bytes. Each round calls readSourceAsync, which starts, retargets or replaces
 * the single current HttpSourceRequireTask. That task walks the cache index's absent intervals,
 * appends bytes, and wakes readers and the listener as percentages change. stopLock serializes
 * cache appends, completion and shutdown's close, so nothing is written after the cache is closed.
 */
package com.dianping.videoview.cache;

import android.text.TextUtils;

import com.dianping.videocache.cache.CacheListener;
import com.dianping.videoview.cache.file.FileCache;
import com.dianping.videoview.cache.file.FileCacheIndex;
import com.dianping.videoview.utils.Log;
import com.dianping.videoview.utils.speedtracker.SpeedTrackerManager;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple lazy cache for proxy. Useful for getting some mp3 or mp4 file not fully but on demand
 * without pre-fetching whole file.
 *
 */
class HttpProxyCache {

    /**
     * Equals Integer.MAX_VALUE, so read() gives up on a range only after that many counted task
     * failures.
     */
    private static final int MAX_READ_SOURCE_ATTEMPTS = 2147483647;
    private static final String TAG = "ProxyCache";
    /**
     * Fraction of the total source length that a forward seek must exceed, beyond the task's
     * position, before the running download is replaced.
     */
    private static final float NO_CACHE_BARRIER = .2f;

    HttpUrlSource source;
    final FileCache cache;
    private CacheListener listener;

    private final Object sourceDataLock = new Object();
    /**
     * Held around every cache append, tryComplete and shutdown's close, so a stop check and the
     * write that follows it happen together.
     */
    final Object stopLock = new Object();
    /**
     * Last percentage reported to the listener; -1 until the first report, so the first real value
     * always counts as a change.
     */
    private volatile int percentsAvailable = -1;

    private final ExecutorService sourceReaderExecutor = Jarvis.a("videoview-HttpProxyCache", 1);
    private volatile boolean stopped;
    /**
     * Incremented by the download task on any failure and compared against the limit by read(),
     * which runs on the request thread.
     */
    final AtomicInteger readSourceErrorsCount;

    /**
     * Guarded by this object's monitor through the synchronized readSourceAsync.
     */
    private HttpSourceRequireTask currentHttpSourceRequireTask = null;

    static {
        b.a("070b1d31e0635f9482c66150fc4b268c");
    }

    public HttpProxyCache(HttpUrlSource source, FileCache cache) {
        this.source = Preconditions.checkNotNull(source);
        this.cache = Preconditions.checkNotNull(cache);

        this.readSourceErrorsCount = new AtomicInteger();
    }

    public void processRequest(GetRequest request, Socket socket) throws IOException, ProxyCacheException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(socket.getOutputStream());
            // Headers go out before any body byte, and their Content-Length can ask the source for
            // its length if the cache is not complete.
            out.write(newResponseHeaders(request).getBytes("UTF-8"));

            int offset = request.rangeOffset;
            Log.d(TAG, "GetRequest=" + request.hashCode() + "  offset=" + offset);
            responseWithCache(request, out, offset);

            Log.d(TAG, "GetRequest=" + request.hashCode() + "  DONE");
        } finally {
            if (out != null) {
                // Closing a socket's output stream also closes the socket, so the connection ends
                // with this request.
                out.close();
            }
        }
    }

    /**
     * Builds a 200 response, or a 206 when the request is partial, using \n line endings. With
     * length 1000 and rangeOffset 200 it sends Content-Length 800 and Content-Range bytes
     * 200-999/1000; a negative length drops both headers.
     */
    private String newResponseHeaders(GetRequest request) throws IOException, ProxyCacheException {
        String mime = source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        // A completed cache supplies its own recorded length; otherwise the source is asked.
        int length = cache.isCompleted() ? cache.getSourceLength() : source.length();
        boolean lengthKnown = length >= 0;
        long contentLength = request.partial ? length - request.rangeOffset : length;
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

    private void responseWithCache(GetRequest request, OutputStream out, int offset) throws ProxyCacheException, IOException {
        byte[] buffer = new byte[8192];
        int readBytes;
        // Streams 8 KB chunks, advancing the offset by what each read returned, until read()
        // reports -1 at the source's end.
        while ((readBytes = read(request, buffer, offset, buffer.length)) != -1) {
            out.write(buffer, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    /**
     * Blocks until the range is cached, the cache completes or the proxy stops, then reads from
     * the cache. Returns -1 when offset equals the source length, and 0 if the failure limit is
     * hit.
     */
    public int read(GetRequest request, byte[] buffer, int offset, int length) throws ProxyCacheException {
        if (offset == this.source.length()) {
            return -1;
        }
        ProxyCacheUtils.assertBuffer(buffer, offset, length);

        // Clamps the request so it never runs past the source's end; 8192 asked at offset 9000 of
        // 10000 becomes 1000.
        length = Math.min(length, source.length() - offset);
        boolean readErrorsExceeded = false;
        // Each round re-aims the download at this offset, then waits up to a second for new data
        // before checking again.
        while (!cache.isCompleted() && !cache.isAvailable(offset, length) && !stopped) {
            readSourceAsync(request, offset);
            waitForSourceData();
            // The counter is reset so the next read starts with a fresh allowance.
            if (readSourceErrorsCount.get() >= MAX_READ_SOURCE_ATTEMPTS) {
                readSourceErrorsCount.set(0);
                readErrorsExceeded = true;
                break;
            }
        }

        int read = readErrorsExceeded ? 0 : cache.read(buffer, offset, length);
        // Reports 100 once when the cache becomes complete, even if the task's own report has not
        // happened yet.
        if (cache.isCompleted() && percentsAvailable != 100) {
            percentsAvailable = 100;
            onCachePercentsAvailableChanged(100);
        }
        return read;
    }

    /**
     * Throws once the failure count reaches the limit, resetting it first so a later call starts
     * counting again.
     */
    private void checkReadSourceErrorsCount() throws ProxyCacheException {
        int errorsCount = readSourceErrorsCount.get();
        if (errorsCount >= MAX_READ_SOURCE_ATTEMPTS) {
            readSourceErrorsCount.set(0);
            throw new ProxyCacheException("Error reading source " + errorsCount + " times");
        }
    }

    /**
     * Synchronized on this object, like readSourceAsync, so no new task is submitted while
     * shutdown is running.
     */
    public synchronized void shutdown() {
        synchronized (stopLock) {
            Log.d(TAG, "Shutdown proxy for " + source);
            try {
                // Set before closing the cache so read loops, readSourceAsync and the task's stop
                // checks all see it.
                stopped = true;
                if (sourceReaderExecutor != null) {
                    sourceReaderExecutor.shutdown();
                }
                // Runs under stopLock, so it cannot interleave with a task appending to the cache.
                cache.close();
            } catch (ProxyCacheException e) {
                onError(e);
            }
        }
    }

    /**
     * Does nothing once stopped or complete. With no task, or one whose status is finished or
     * canceled (both >= STATUS_FINISHED), it submits a new task from offset. A pending task is
     * just moved to offset, and a working task is replaced only for the seeks tested below.
     */
    private synchronized void readSourceAsync(GetRequest request, int offset) throws ProxyCacheException {
        boolean writable = !stopped && !cache.isCompleted();
        if (writable) {
            if (currentHttpSourceRequireTask == null || (currentHttpSourceRequireTask != null
                    && currentHttpSourceRequireTask.status() >= HttpSourceRequireTask.STATUS_FINISHED)) {
                currentHttpSourceRequireTask = new HttpSourceRequireTask(offset);

                Log.d(TAG, "new HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", offset=" + offset);
                sourceReaderExecutor.submit(currentHttpSourceRequireTask);
            } else if (currentHttpSourceRequireTask != null && (currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_PENDING)) {
                // FirstTask

                Log.d(TAG, "HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", change offset=" + offset);
                currentHttpSourceRequireTask.changeOffset(offset);
            } else if (currentHttpSourceRequireTask != null && (currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_WORKING)) {
                // CASE 2 任务已经发起
                if (offset < currentHttpSourceRequireTask.getStartOffset() // 新的seek位置小于任务启动
                        || (offset > currentHttpSourceRequireTask.getCurrentOffset() + cache.getSourceLength() * NO_CACHE_BARRIER // 新的seek位置比当前处理位置大，并且他们之间的距离Gap要比NO_CACHE_BARRIER * 总大小还大
                        && offset >= currentHttpSourceRequireTask.getCurrentOffset() + 2097152) // 此外，新的Seek位置要和当前处理位置的距离要比 2M 还大
                ) {

                    // For a 10,000,000-byte source the barrier is 2,000,000 bytes. With the task
                    // at 1,000,000, a seek must exceed 3,000,000 and reach at least 3,097,152; a
                    // seek before the task's start offset always qualifies. The old task is only
                    // flagged canceled and stops at its next check.
                    synchronized (stopLock) {
                        Log.d(TAG, "interrupt old HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + " start offset=" + currentHttpSourceRequireTask.getStartOffset());
                        currentHttpSourceRequireTask.cancel();
                        currentHttpSourceRequireTask = null;
                    }
                    currentHttpSourceRequireTask = new HttpSourceRequireTask(offset);
                    Log.d(TAG, "new HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", offset=" + offset);
                    sourceReaderExecutor.submit(currentHttpSourceRequireTask);
                }
            }
        } else {
            Log.d(TAG, "readSourceAsync abort: task stopped or cache.isCompleted()");
        }
    }

    private void waitForSourceData() throws ProxyCacheException {
        synchronized (sourceDataLock) {
            try {
                // The one-second timeout lets read() recheck the cache and stop flag even if no
                // notification arrives.
                sourceDataLock.wait(1000);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    /**
     * Updates progress first, then wakes every reader blocked in waitForSourceData so it rechecks
     * the cache.
     */
    void notifyNewCacheDataAvailable(long cachePosition, long length) {
        onCacheAvailable(cachePosition, length);

        synchronized (sourceDataLock) {
            sourceDataLock.notifyAll();
        }
    }

    /**
     * A zero-length source counts as 100%. Otherwise 250 of 1000 gives 25. The listener hears only
     * known, non-negative lengths with a changed value, but the value is stored either way.
     */
    protected void onCacheAvailable(long cachePosition, long length) {
        boolean zeroLengthSource = length == 0;
        int percents = zeroLengthSource ? 100 : (int) (cachePosition * 100L / length);
        boolean percentsChanged = percents != percentsAvailable;
        boolean sourceLengthKnown = length >= 0;
        if (sourceLengthKnown && percentsChanged) {
            onCachePercentsAvailableChanged(percents);
        }
        percentsAvailable = percents;
    }

    /**
     * Forces the reported percentage to 100 once the task has seen the cache complete.
     */
    private void onSourceRead() {
        percentsAvailable = 100;
        onCachePercentsAvailableChanged(percentsAvailable);
    }

    /**
     * Completes the cache only when the index says every range is present and the proxy has not
     * stopped, checked under stopLock together with the complete call.
     */
    void tryComplete() throws ProxyCacheException {
        synchronized (stopLock) {
            if (!isStopped() && cache.isIndexCompleted()) {
                cache.complete();
            }
        }
    }

    /**
     * Treats an interrupt of the calling thread the same as shutdown.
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
     * Interruptions are logged at debug level; every other error is logged as an error, and
     * neither is rethrown.
     */
    final void onError(final Throwable e) {
        if (e instanceof InterruptedProxyCacheException) {
            Log.d(TAG, "ProxyCache is interrupted");
        } else {
            Log.e(TAG, "ProxyCache error", e);
        }
    }

    public void registerCacheListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    /**
     * Reports only when a listener is registered, passing the cache file, source URL and
     * percentage.
     */
    protected void onCachePercentsAvailableChanged(int percentsAvailable) {
        if (listener != null) {
            Log.d(TAG, "cache for url: " + source.getUrl() + " percents" + percentsAvailable);
            listener.onCacheAvailable(cache.file, source.getUrl(), percentsAvailable);
        }
    }

    /**
     * Downloads the ranges the cache lacks, starting from its offset and moving forward through
     * the index's absent intervals until none remain, the cache completes, or it is canceled or
     * stopped.
     */
    private class HttpSourceRequireTask implements Runnable {

        public static final int STATUS_PENDING = 0;
        public static final int STATUS_WORKING = 1;
        public static final int STATUS_FINISHED = 2;
        public static final int STATUS_CANCELED = 3;
        /**
         * readSourceAsync relies on this numeric order, treating any status >= STATUS_FINISHED as
         * free to replace.
         */
        private volatile int status = STATUS_PENDING;
        private int offset;
        /**
         * Volatile because readSourceAsync reads it from another thread when deciding whether a
         * seek is too far ahead.
         */
        private volatile int currentOffset;

        public HttpSourceRequireTask(int offset) {
            this.offset = offset;
            this.currentOffset = offset;
            status = STATUS_PENDING;
        }

        @Override
        public void run() {
            Log.d(TAG, "HttpSourceRequireTask@" + hashCode() + " start. currentOffset = " + currentOffset);
            status = STATUS_WORKING;

            try {
                byte[] buffer = new byte[8192];

                // A null absent interval means nothing from currentOffset on is missing, which
                // ends the loop.
                while (!cache.isCompleted() && status != STATUS_CANCELED) {
                    FileCacheIndex.Interval abcentInterval = cache.getFileCacheIndex().getNextAbcentInterval(currentOffset);

                    Log.d(TAG, "HttpSourceRequireTask@" + hashCode() + " currentOffset = " + currentOffset + " abcentInterval=" + abcentInterval);

                    if (abcentInterval == null) {
                        break;
                    }

                    int lengthToGo = abcentInterval.getLength();

                    // read data from start(currentOffset)
                    synchronized (stopLock) {
                        // Checked before opening a connection, so a stopped proxy makes no new
                        // request.
                        if (isStopped()) {
                            return;
                        }
                    }

                    Log.d(TAG, "HttpSourceRequireTask@" + hashCode() + " source.open() = " + abcentInterval.start + " lengthToGo=" + lengthToGo);
                    // Opens the source at the interval's start and moves currentOffset there, so
                    // appends line up with the interval rather than the old position.
                    source.open(abcentInterval.start);
                    currentOffset = abcentInterval.start;

                    // we're going to read lengthToGo bytes to finish that interval
                    while (lengthToGo > 0) {
                        // Reads at most what is left of the interval; -1 ends this interval early,
                        // and the outer loop then asks the index again.
                        int readBytes = source.read(buffer, Math.min(buffer.length, lengthToGo));
                        if (readBytes == -1) {
                            break;
                        }

                        // The stop and cancel checks share stopLock with the append, so shutdown
                        // cannot close the cache between them. An early return here skips the
                        // final status update, so a canceled task stays STATUS_CANCELED.
                        synchronized (stopLock) {
                            if (isStopped() || status == STATUS_CANCELED) {
                                return;
                            }
                            cache.append(currentOffset, buffer, readBytes);
                        }
                        lengthToGo -= readBytes;
                        currentOffset += readBytes;
                        SpeedTrackerManager.getInstance().track(ProxyCacheUtils.decode(source.getUrl()), readBytes);

                        // Each chunk wakes waiting readers and may report a new percentage.
                        notifyNewCacheDataAvailable(currentOffset, cache.getSourceLength());
                    }

                    source.close();
                }

                SpeedTrackerManager.getInstance().stop(ProxyCacheUtils.decode(source.getUrl()));

                // Completion is attempted only after the walk ends, and the forced 100% follows
                // only if the cache actually completed.
                tryComplete();
                if (cache.isCompleted()) {
                    onSourceRead();
                }
            } catch (Throwable e) {
                // Any failure is counted toward the limit read() checks, then logged instead of
                // propagated.
                readSourceErrorsCount.incrementAndGet();
                onError(e);
            } finally {
                closeSource();

                // Runs on success, failure, stop or cancel alike, reporting the end of the cached
                // interval the index returns for currentOffset, so blocked readers wake to
                // recheck.
                FileCacheIndex.Interval interval = cache.getFileCacheIndex().getNextAvailableInterval(currentOffset);
                if (interval != null) {
                    notifyNewCacheDataAvailable(interval.end, cache.getSourceLength());
                }
            }

            status = STATUS_FINISHED;
            Log.d(TAG, "HttpSourceRequireTask@" + hashCode() + " end. currentOffset = " + currentOffset);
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
         * Only a task that has not started can be moved; once working, the call is ignored.
         */
        public void changeOffset(int offset) {
            if (status == STATUS_PENDING) {
                this.offset = offset;
                this.currentOffset = offset;
            }
        }
    }
}
