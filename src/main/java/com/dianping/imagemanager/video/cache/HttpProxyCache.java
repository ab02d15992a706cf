/*
 * Serves one HTTP GET from a local socket: it writes response headers, then streams bytes from a
 * file cache while one background thread fetches missing ranges from the remote source. The reader
 * blocks in waitForSourceData until the fetch task appends data and signals waitLock through
 * notifyNewCacheDataAvailable, or until a one-second timeout, and then checks the cache again.
 * Only one HttpSourceRequireTask is current at a time. A pending task is moved to the new offset,
 * a running one is kept if the requested offset is near it, and otherwise it is canceled and
 * replaced. stopLock orders cache appends, completion and cancellation against shutdown, and the
 * listener receives percent-cached progress.
 */
package com.dianping.imagemanager.video.cache;

import android.text.TextUtils;

import com.dianping.imagemanager.video.cache.file.FileCache;
import com.dianping.imagemanager.video.cache.file.FileCacheIndex;
import com.dianping.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

class HttpProxyCache {
    private static final String TAG = "ProxyCache";
    /**
     * When the error count reaches this value, read stops waiting for the source and returns 0
     * bytes.
     */
    private static final int MAX_READ_SOURCE_ATTEMPTS = Integer.MAX_VALUE;
    /**
     * Fraction of the source length. A running task is kept when the requested offset lies no more
     * than this far past its current position.
     */
    private static final float NO_CACHE_BARRIER = .2f;
    HttpUrlSource source;
    final FileCache cache;
    private CacheListener listener;
    private final Object waitLock = new Object();
    /**
     * With a single thread, a task submitted after a canceled one waits in the queue until the
     * canceled one exits its run loop.
     */
    private final ExecutorService sourceReaderExecutor = Executors.newFixedThreadPool(1);
    /**
     * Replaced inside the synchronized readSourceAsync, and cleared under stopLock when a task is
     * canceled.
     */
    private HttpSourceRequireTask currentHttpSourceRequireTask = null;
    private volatile boolean stopped;
    /**
     * Incremented by each fetch task that ends with a throwable.
     */
    final AtomicInteger readSourceErrorsCount;
    /**
     * Held while appending, completing, canceling and shutting down, so the cache cannot be closed
     * in the middle of an append.
     */
    final Object stopLock = new Object();
    /**
     * Starts at -1, so the first computed percentage always counts as a change.
     */
    private volatile int percentsAvailable = -1;

    public HttpProxyCache(HttpUrlSource source, FileCache cache) {
        this.source = Preconditions.checkNotNull(source);
        this.cache = Preconditions.checkNotNull(cache);
        this.readSourceErrorsCount = new AtomicInteger();
    }

    /**
     * The body starts at request.rangeOffset. Closing the stream in finally also closes the
     * socket, as closing a socket's output stream does.
     */
    public void processRequest(GetRequest request, Socket socket) throws IOException, ProxyCacheException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(socket.getOutputStream());
            String responseHeaders = newResponseHeaders(request);
            out.write(responseHeaders.getBytes("UTF-8"));

            int offset = request.rangeOffset;
            Log.d(TAG, "GetRequest=" + request.hashCode() + "  offset=" + offset);
            responseWithCache(request, out, offset);

            Log.d(TAG, "GetRequest=" + request.hashCode() + "  DONE");
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Example: length 1000, partial, rangeOffset 200 gives "206", Content-Length 800 and
     * Content-Range bytes 200-999/1000. A negative length drops both length headers.
     */
    private String newResponseHeaders(GetRequest request) throws IOException, ProxyCacheException {
        String mime = source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        // Once the cache is complete, its recorded length is used; otherwise the length comes from
        // the source.
        int length = cache.isCompleted() ? cache.getSourceLength() : source.length();
        boolean lengthKnown = length >= 0;
        long contentLength = request.partial ? length - request.rangeOffset : length;
        boolean addRange = lengthKnown && request.partial;
        // Header lines end with "\n", and an empty line ends the header block.
        return ""
                + (request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                + "Accept-Ranges: bytes\n"
                + (lengthKnown ? String.format("Content-Length: %d\n", contentLength) : "")
                + (addRange ? String.format("Content-Range: bytes %d-%d/%d\n", request.rangeOffset, length - 1, length) : "")
                + (mimeKnown ? String.format("Content-Type: %s\n", mime) : "")
                + "\n";
    }

    private void responseWithCache(GetRequest request, OutputStream out, int offset)
            throws ProxyCacheException, IOException {
        byte[] buffer = new byte[8192];
        int readBytes;
        // Loops until read returns -1, which happens only when offset equals the source length.
        while ((readBytes = read(request, buffer, offset, buffer.length)) != -1) {
            out.write(buffer, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    /**
     * Reads bytes from cache, loading missing data from source in background.
     * Blocks caller until the requested data is available.
     *
     * @param request     the request being served
     * @param buffer      to read bytes into
     * @param offset      the start offset of file
     * @param bufferSize  the buffer size
     * @return the count of bytes read in the buffer, or -1 at the end of source
     * @throws ProxyCacheException
     */
    public int read(GetRequest request, byte[] buffer, int offset, int bufferSize) throws ProxyCacheException {
        // End of stream: the offset has reached the source length.
        if (offset == source.length()) {
            return -1;
        }
        ProxyCacheUtils.assertBuffer(buffer, offset, bufferSize);
        int readBytes = 0;
        boolean asyncSourceFailed = false;
        // Caps the read at the end of the source. For example, bufferSize 8192, length 10000 and
        // offset 8192 give 1808.
        int remainingBytesCount = Math.min(bufferSize, source.length() - offset);
        // Each pass makes sure a fetch task covers offset, then waits up to a second for new data
        // before checking availability again.
        while (!cache.isCompleted() && !cache.isAvailable(offset, remainingBytesCount) && !stopped) {
            readSourceAsync(request, offset);
            waitForSourceData();
            if (readSourceErrorsCount.get() >= MAX_READ_SOURCE_ATTEMPTS) {
                readSourceErrorsCount.set(0);
                asyncSourceFailed = true;
                break;
            }
        }

        // After a failure readBytes stays 0, so responseWithCache writes nothing and calls read
        // again at the same offset.
        if (!asyncSourceFailed) {
            readBytes = cache.read(buffer, offset, remainingBytesCount);
        }

        // Reports 100 once, the first time a read finds the cache complete.
        if (cache.isCompleted() && percentsAvailable != 100) {
            percentsAvailable = 100;
            onCachePercentsAvailableChanged(100);
        }

        return readBytes;
    }

    private void checkReadSourceErrorsCount() throws ProxyCacheException {
        int errorsCount = readSourceErrorsCount.get();
        if (errorsCount >= MAX_READ_SOURCE_ATTEMPTS) {
            readSourceErrorsCount.set(0);
            throw new ProxyCacheException("Error reading source " + errorsCount + " times");
        }
    }

    /**
     * stopped is set before the cache is closed, so a task that checks isStopped under stopLock
     * returns instead of appending to a closed cache.
     */
    public synchronized void shutdown() {
        synchronized (stopLock) {
            Log.d(TAG, "Shutdown proxy for " + source);
            try {
                stopped = true;
                if (sourceReaderExecutor != null) sourceReaderExecutor.shutdown();
                cache.close();
            } catch (ProxyCacheException e) {
                onError(e);
            }
        }
    }

    private synchronized void readSourceAsync(GetRequest request, int offset) throws ProxyCacheException {
        if (stopped || cache.isCompleted()) {
            Log.d(TAG, "readSourceAsync abort: task stopped or cache.isCompleted()");
            return;
        }

        // A status of FINISHED or CANCELED (2 or 3) means no task is usable, so a new one is
        // started at this offset.
        if (currentHttpSourceRequireTask == null || currentHttpSourceRequireTask.status() >= HttpSourceRequireTask.STATUS_FINISHED) {
            currentHttpSourceRequireTask = new HttpSourceRequireTask(offset);
            Log.d(TAG, "new HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", offset=" + offset);
            sourceReaderExecutor.submit(currentHttpSourceRequireTask);
        } else {
            if (currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_PENDING) {
                Log.d(TAG, "HttpSourceRequireTask@" + currentHttpSourceRequireTask.hashCode() + ", change offset=" + offset);
                currentHttpSourceRequireTask.changeOffset(offset);
            } else if (currentHttpSourceRequireTask.status() == HttpSourceRequireTask.STATUS_WORKING) {
                // keep the running task unless the offset is behind it or far (2 MB and the barrier) ahead of it
                if(offset >= currentHttpSourceRequireTask.getStartOffset() && (offset <= currentHttpSourceRequireTask.getCurrentOffset() + NO_CACHE_BARRIER * cache.getSourceLength() || offset < currentHttpSourceRequireTask.getCurrentOffset() + 2097152)){
                    return;
                }

                // Cancel is flagged under stopLock, so the old task either finishes its current
                // append or sees the flag before the next one.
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
    }

    /**
     * The timeout lets the read loop check again even if notifyAll fired before this wait began.
     */
    private void waitForSourceData() throws ProxyCacheException {
        synchronized (waitLock) {
            try {
                waitLock.wait(1000);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    /**
     * Called from the fetch thread after each append, and from its finally block.
     */
    void notifyNewCacheDataAvailable(long cacheAvailable, long sourceAvailable) {
        onCacheAvailable(cacheAvailable, sourceAvailable);

        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * Example: 250 of 1000 bytes gives 25. A zero length counts as 100. A negative (unknown)
     * length is stored but not reported.
     */
    protected void onCacheAvailable(long cacheAvailable, long sourceLength) {
        boolean zeroLengthSource = sourceLength == 0;
        int percents = zeroLengthSource ? 100 : (int) (100L * cacheAvailable / sourceLength);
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
     * Marks the cache complete only if not stopped and the index shows no missing bytes.
     */
    void tryComplete() throws ProxyCacheException {
        synchronized (stopLock) {
            if (!isStopped() && cache.isIndexCompleted()) {
                cache.complete();
            }
        }
    }

    boolean isStopped() {
        // An interrupted thread counts as stopped, just as shutdown does.
        return Thread.currentThread().isInterrupted() || stopped;
    }

    void closeSource() {
        try {
            source.close();
        } catch (ProxyCacheException e) {
            onError(new ProxyCacheException("Error closing source " + source, e));
        }
    }

    final void onError(final Throwable e) {
        // Interruption is logged at debug level; every other error is logged as an error with its
        // stack trace.
        if (e instanceof InterruptedProxyCacheException) {
            Log.d(TAG, "ProxyCache is interrupted");
        } else {
            Log.e(TAG, "ProxyCache error", e);
        }
    }

    public void registerCacheListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    protected void onCachePercentsAvailableChanged(int percentsAvailable) {
        // Reports only if a listener was registered. A later registration replaces the earlier
        // listener.
        if (listener != null) {
            listener.onCacheAvailable(cache.file, source.getUrl(), percentsAvailable);
        }
    }

    /**
     * Runnable that repeatedly finds the next missing interval at or after currentOffset, opens
     * the source there, and appends bytes until the interval is filled, the cache is complete, or
     * the task is canceled or stopped.
     */
    private class HttpSourceRequireTask implements Runnable {

        /**
         * status() >= STATUS_FINISHED in readSourceAsync relies on FINISHED and CANCELED being the
         * two highest values.
         */
        public static final int STATUS_PENDING = 0;
        public static final int STATUS_WORKING = 1;
        public static final int STATUS_FINISHED = 2;
        public static final int STATUS_CANCELED = 3;

        /**
         * Start offset. changeOffset can move it only while the task is pending.
         */
        private int offset;
        /**
         * Volatile because readSourceAsync reads it from the requesting thread while run advances
         * it.
         */
        private volatile int currentOffset;
        private volatile int status = STATUS_PENDING;

        public HttpSourceRequireTask(int offset) {
            this.offset = offset;
            this.currentOffset = offset;
            this.status = STATUS_PENDING;
        }

        @Override
        public void run() {
            Log.d(TAG, "HttpSourceRequireTask@" + this.hashCode() + " start. currentOffset = " + currentOffset);
            status = STATUS_WORKING;

            try {
                byte[] buffer = new byte[8192];
                FileCacheIndex.Interval abcentInterval;
                int readBytes;

                while (!cache.isCompleted() && status != STATUS_CANCELED) {
                    // Returns null when nothing is missing from currentOffset onward, which ends
                    // the loop.
                    abcentInterval = cache.getFileCacheIndex().getNextAbcentInterval(currentOffset);
                    Log.d(TAG, "HttpSourceRequireTask@" + this.hashCode() + " currentOffset = " + currentOffset + " abcentInterval=" + abcentInterval);

                    if (abcentInterval == null) {
                        break;
                    }

                    int lengthToGo = abcentInterval.getLength();

                    synchronized (stopLock) {
                        if (isStopped()) {
                            return;
                        }
                    }

                    Log.d(TAG, "HttpSourceRequireTask@" + this.hashCode() + " source.open() = " + abcentInterval.start + " lengthToGo=" + lengthToGo);
                    source.open(abcentInterval.start);
                    // Progress jumps to the start of the gap, skipping bytes already cached.
                    currentOffset = abcentInterval.start;

                    // Reading at most lengthToGo bytes stops at the end of the gap, so cached data
                    // after it is not fetched again.
                    while (lengthToGo > 0 && (readBytes = source.read(buffer, Math.min(buffer.length, lengthToGo))) != -1) {
                        synchronized (stopLock) {
                            // Checked under stopLock right before each append, so cancel or
                            // shutdown takes effect between chunks.
                            if (isStopped() || status == STATUS_CANCELED) {
                                return;
                            }
                            cache.append(currentOffset, buffer, readBytes);
                        }
                        lengthToGo -= readBytes;
                        currentOffset += readBytes;
                        // Passes currentOffset as the available count, so readers wake and
                        // percentages are recomputed after every chunk.
                        notifyNewCacheDataAvailable(currentOffset, cache.getSourceLength());
                    }
                    source.close();
                }

                // Called after the loop ends, whether the cache was already complete, no gap
                // remains, or the task was canceled.
                tryComplete();
                if (cache.isCompleted()) {
                    onSourceRead();
                }
            } catch (Throwable e) {
                readSourceErrorsCount.incrementAndGet();
                onError(e);
            } finally {
                closeSource();
                // Wakes waiting readers with the end of the cached run that contains
                // currentOffset, even after an error or an early return.
                FileCacheIndex.Interval availableInterval = cache.getFileCacheIndex().getNextAvailableInterval(currentOffset);
                if (availableInterval != null) {
                    notifyNewCacheDataAvailable(availableInterval.end, cache.getSourceLength());
                }
            }

            // The early returns above skip this line and leave status unchanged.
            status = STATUS_FINISHED;

            Log.d(TAG, "HttpSourceRequireTask@" + this.hashCode() + " end. currentOffset = " + currentOffset);
        }

        public int getCurrentOffset() {
            return currentOffset;
        }

        public int getStartOffset() {
            return offset;
        }

        /**
         * Only sets a flag. run checks it before each append and each new interval.
         */
        public void cancel() {
            status = STATUS_CANCELED;
        }

        public int status() {
            return status;
        }

        public void changeOffset(int offset) {
            // Ignored once the task is working, since run has already started reading from the old
            // offset.
            if (status == STATUS_PENDING) {
                this.offset = offset;
                this.currentOffset = offset;
            }
        }
    }
}
