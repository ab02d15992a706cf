/*
 * Compression is split in two: compress reports the start on the calling thread, queues the work
 * on one background thread so photos are handled one after another, and posts the outcome back
 * through the main looper, while compressNow does the decoding and writing. The target folder
 * comes from init. Until init has run, the shared instance writes each copy next to its photo.
 */
package com.meituan.fd.xiaodai.ocr.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes a smaller copy of a photo before it is uploaded: at most 1600 pixels on its longer side,
 * JPEG at quality 80, written to the cache folder the OCR config names (the photo's own folder
 * when none is set). A photo already small enough is copied at that quality too.
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1600;
    private static final int QUALITY = 80;
    private static final ImageCompressor INSTANCE = new ImageCompressor();

    /**
     * One worker thread runs the jobs one at a time, in the order compress queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String cacheDir;

    private ImageCompressor() {
    }

    public static ImageCompressor getInstance() {
        return INSTANCE;
    }

    public void init(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void compress(final String path, final CompressCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // This call is made before queueing, so it runs on the caller's thread and is not posted.
        callback.onCompressStarted(path);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String out = compressNow(path);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompressed(path, out);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompressFailed(path, e);
                        }
                    });
                }
            }
        });
    }

    private String compressNow(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode of a file that is not a readable picture leaves both sizes at -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("不是图片: " + path);
        }
        int sample = 1;
        // The sample doubles until the longer side fits: for a 4000x3000 photo the longer side
        // goes 4000, then 2000, then 1000 at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // New options are needed so that the second decode returns pixels, not just the bounds.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("图片无法读取: " + path);
        }
        File source = new File(path);
        File dir = cacheDir != null ? new File(cacheDir) : source.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建目录 " + dir);
        }
        // The time prefix keeps repeated copies of the same photo apart.
        File out = new File(dir, "compressed_" + System.currentTimeMillis() + "_" + source.getName());
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("图片压缩失败");
            }
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out.getPath();
    }
}
