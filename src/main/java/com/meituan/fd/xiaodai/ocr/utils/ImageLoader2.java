package com.meituan.fd.xiaodai.ocr.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the loan screens' pictures (a resource or a photo file) into an ImageView, decoded at
 * about the size asked for (a size of 0 or less: the view's size, or the screen's while the view
 * is not laid out), and saves a taken picture as a JPEG file.
 * <p>
 * The flags callers give: async, whether the picture is decoded off the main thread and set when
 * it is ready (the masks and thumbnails) or decoded and set at once (a frame that must change now,
 * a preview the zoom view measures); cache, whether the decoded picture is kept in memory for the
 * next load of the same picture at the same size; centerCrop, whether the picture fills the view
 * and is cut to it (the square thumbnails) or shows whole (an ID card photo).
 */
public final class ImageLoader2 {

    /** Told, on the main thread, how saving went: null, or what went wrong. */
    public interface SaveCallback {
        void onSaved(Exception e);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The picture each view was last asked to show. */
    private static final Map<ImageView, String> WANTED = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private ImageLoader2() {
    }

    public static void load(ImageView view, int resId, int width, int height) {
        loadImage(view, resId, width, height, true);
    }

    public static void loadSampledImage(ImageView view, int resId, int width, int height) {
        loadImage(view, resId, width, height, true);
    }

    public static void loadSampledImageWithConfig(ImageView view, int resId, int width, int height, Bitmap.Config config) {
        run(view, new Source(view.getResources(), resId, null), width, height, config, true, true, false);
    }

    public static void loadImage(ImageView view, int resId, int width, int height) {
        loadImage(view, resId, width, height, true);
    }

    public static void loadImage(ImageView view, int resId, int width, int height, boolean async) {
        run(view, new Source(view.getResources(), resId, null), width, height, null, async, true, false);
    }

    public static void loadImage(ImageView view, String path, int width, int height, boolean async) {
        loadImage(view, new File(path), width, height, async, true, false);
    }

    public static void loadImage(ImageView view, File file, int width, int height, boolean async, boolean cache, boolean centerCrop) {
        run(view, new Source(null, 0, file), width, height, null, async, cache, centerCrop);
    }

    public static void loadImageFile(ImageView view, File file, int width, int height, boolean async, boolean cache, boolean centerCrop) {
        loadImage(view, file, width, height, async, cache, centerCrop);
    }

    /** Writes the picture as a JPEG off the main thread. */
    public static void save(final Bitmap bitmap, final File file, final SaveCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                OutputStream out = null;
                try {
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists() && !dir.mkdirs()) {
                        throw new IOException("无法创建目录 " + dir);
                    }
                    out = new FileOutputStream(file);
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw new IOException("图片保存失败");
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            if (error == null) {
                                error = e;
                            }
                        }
                    }
                }
                final Exception result = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSaved(result);
                        }
                    }
                });
            }
        });
    }

    private static final class Source {
        final Resources res;
        final int resId;
        final File file;

        Source(Resources res, int resId, File file) {
            this.res = res;
            this.resId = resId;
            this.file = file;
        }

        String key() {
            return file != null ? file.getAbsolutePath() + "@" + file.lastModified() : "res:" + resId;
        }

        Bitmap decode(BitmapFactory.Options options) {
            return file != null ? BitmapFactory.decodeFile(file.getPath(), options)
                    : BitmapFactory.decodeResource(res, resId, options);
        }
    }

    private static void run(final ImageView view, final Source source, int width, int height, final Bitmap.Config config,
                            boolean async, final boolean cache, boolean centerCrop) {
        view.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        final int w = width > 0 ? width : view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        final int h = height > 0 ? height : view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        final String key = source.key() + "/" + w + "x" + h + "/" + config;
        WANTED.put(view, key);
        Bitmap cached = cache ? CACHE.get(key) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (!async) {
            show(view, key, decode(source, w, h, config), cache);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source, w, h, config);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view asked for another picture meanwhile.
                        if (key.equals(WANTED.get(view))) {
                            show(view, key, bitmap, cache);
                        }
                    }
                });
            }
        });
    }

    private static void show(ImageView view, String key, Bitmap bitmap, boolean cache) {
        if (bitmap == null) {
            return;
        }
        if (cache) {
            CACHE.put(key, bitmap);
        }
        view.setImageBitmap(bitmap);
    }

    private static Bitmap decode(Source source, int width, int height, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        source.decode(options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        try {
            return source.decode(options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
