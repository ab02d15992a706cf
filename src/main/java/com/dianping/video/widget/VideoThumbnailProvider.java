/*
 * Thumbnails and the two SparseArrays are only read and written on the main thread:
 * getThumbnailByIndex runs there, and a worker's result comes back through mainHandler before it
 * is stored. The MediaMetadataRetriever is only touched on the executor's single thread, both by
 * fetch and by the release task that exit queues, so it needs no lock. A fetch that fails clears
 * its index's mark, so a later call for that index fetches again, while a fetch that finishes
 * after exit is dropped.
 */
package com.dianping.video.widget;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thumbnails of a video's strip: thumbnail i is the frame at i times the interval (the sync
 * frame nearest it), scaled to the given height. A thumbnail not fetched yet is fetched on a
 * worker thread, and the listener hears on the main thread when it arrives; exit() stops the
 * fetching.
 */
public class VideoThumbnailProvider {

    public interface OnFetchThumbnailCompleteListener {
        void onFetchThumbnailComplete(int index, Bitmap bitmap);
    }

    private final String videoPath;
    private final long intervalMs;
    private final int thumbnailHeight;
    private final SparseArray<Bitmap> thumbnails = new SparseArray<>();
    /**
     * Marks each index whose fetch is queued or running, so repeated calls for the same index
     * while it is fetched queue no second fetch.
     */
    private final SparseArray<Boolean> requested = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs fetches in the order they were asked for, and it is the only thread that
     * uses the retriever.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private OnFetchThumbnailCompleteListener listener;
    private MediaMetadataRetriever retriever;
    /**
     * Volatile because exit sets it on the main thread while fetch reads it on the worker.
     */
    private volatile boolean exited;

    public VideoThumbnailProvider(String videoPath, long intervalMs, int thumbnailHeight) {
        this.videoPath = videoPath;
        this.intervalMs = intervalMs;
        this.thumbnailHeight = thumbnailHeight;
    }

    public void setFetchThumbnailCompleteListener(OnFetchThumbnailCompleteListener listener) {
        this.listener = listener;
    }

    /** The thumbnail if it is here; otherwise null, and it is fetched. Call on the main thread. */
    public Bitmap getThumbnailByIndex(final int index) {
        Bitmap bitmap = thumbnails.get(index);
        // Null comes back for an index still being fetched, and for any missing index once exit
        // has run.
        if (bitmap != null || exited || requested.get(index) != null) {
            return bitmap;
        }
        requested.put(index, Boolean.TRUE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = fetch(index);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A frame arriving after exit is not stored or reported; a null frame
                        // unmarks the index, so the next call retries it.
                        if (exited || frame == null) {
                            requested.remove(index);
                            return;
                        }
                        thumbnails.put(index, frame);
                        if (listener != null) {
                            listener.onFetchThumbnailComplete(index, frame);
                        }
                    }
                });
            }
        });
        return null;
    }

    private Bitmap fetch(int index) {
        if (exited) {
            return null;
        }
        try {
            // The retriever is made on the first fetch and then reused for every later index.
            if (retriever == null) {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
            }
            // The time is in microseconds: index 3 at an interval of 2000 ms gives 3 * 2000 * 1000
            // = 6,000,000 us, the sync frame nearest 6 s.
            Bitmap frame = retriever.getFrameAtTime(index * intervalMs * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // A frame with no height, or a thumbnailHeight of zero or less, is returned at its own
            // size.
            if (frame == null || frame.getHeight() <= 0 || thumbnailHeight <= 0) {
                return frame;
            }
            // The width keeps the aspect ratio: a 1920x1080 frame at height 120 gives round(1920 *
            // 120 / 1080) = round(213.3) = 213, and never less than 1.
            int width = Math.max(1, Math.round(frame.getWidth() * (float) thumbnailHeight / frame.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(frame, width, thumbnailHeight, true);
            // createScaledBitmap can hand back the same bitmap when the size is unchanged; the
            // source is recycled only when a new one was made.
            if (scaled != frame) {
                frame.recycle();
            }
            return scaled;
        } catch (RuntimeException e) {
            // A failure becomes null, which the posted runnable treats as a failed fetch.
            return null;
        }
    }

    public void exit() {
        exited = true;
        // Release is queued behind any fetches already waiting, and those see exited and return
        // null without using the retriever; shutdown still lets this queued task run.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                    retriever = null;
                }
            }
        });
        executor.shutdown();
    }
}
