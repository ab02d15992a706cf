/*
 * Default image loader that shows local image files as downsampled bitmaps in ImageViews, backed
 * by an in-memory LRU cache keyed by file path. display shows a cache hit at once; otherwise it
 * starts a BitmapDecodeTask on a four-thread pool. That task decodes off the main thread, caches
 * the result, and sets it on the view only if the view's tag still equals its path. Tagging every
 * view with its path before either branch is what keeps a reused view from showing an earlier
 * image.
 */
package com.dianping.bizcomponent.photoselect.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dianping.bizcomponent.photoselect.datasource.ImageLoader2;
import com.dianping.bizcomponent.photoselect.util.PhotoSelectUtil;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// package access
class ThumbnailLoader implements ImageLoader2 {
    private LruCache<String, Bitmap> memoryCache;
    private Executor executor;

    static {
        com.meituan.android.paladin.b.a("0f892e5f3776395fa52c7a36ddea52f1");
    }

    ThumbnailLoader() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Cache budget in KB, one eighth of the heap limit. For example, a 256 MB heap is 262144
        // KB, which gives a 32768 KB cache.
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entry sizes are in KB to match the KB capacity given to the constructor, so a 4
                // MB bitmap counts as 4096.
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        executor = Executors.newFixedThreadPool(4);
    }

    @Override
    public void display(Activity activity, String path, final ImageView view, int reqWidth, int reqHeight) {
        Bitmap bitmap = getBitmap(path);
        if (bitmap != null) {
            // The tag is set even on a cache hit, so a decode task still running for an earlier
            // path on this view sees a mismatch and leaves the view alone.
            view.setTag(path);
            view.setImageBitmap(bitmap);
        } else {
            view.setTag(path);
            new BitmapDecodeTask(this, view, path, reqWidth, reqHeight)
                    .executeOnExecutor(executor);
        }
    }

    private void putBitmap(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null) return;
        // The first bitmap cached for a path is kept, and a later decode of the same path is not
        // stored.
        if (getBitmap(key) == null) memoryCache.put(key, bitmap);
    }

    private Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }

    private static class BitmapDecodeTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Soft references let the loader and the view be collected while a decode is pending, in
         * which case get returns null.
         */
        private SoftReference<ThumbnailLoader> loaderRef;
        private SoftReference<ImageView> viewRef;

        private String path;
        private int reqWidth;
        private int reqHeight;

        BitmapDecodeTask(ThumbnailLoader loader, ImageView view, String path,
                         int reqWidth, int reqHeight) {
            loaderRef = new SoftReference<>(loader);
            viewRef = new SoftReference<>(view);
            this.path = path;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return decodeSampled(voids);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        protected Bitmap decodeSampled(Void... params) {
            if (TextUtils.isEmpty(path)) return null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image bounds into opts, so the sample size is chosen
            // without loading pixels. The second decode then applies that factor, and a null
            // result from an unreadable file is passed on as is.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = PhotoSelectUtil.calculateInSampleSize(opts, reqWidth, reqHeight);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, opts);
        }

        protected void deliverBitmap(Bitmap bitmap) {
            if (bitmap == null) return;
            ThumbnailLoader loader = loaderRef.get();
            // The bitmap is cached even when the view is gone, so the next display of this path is
            // a cache hit.
            if (loader != null) loader.putBitmap(path, bitmap);

            ImageView view = viewRef.get();
            if (view == null) return;
            Object obj = view.getTag();
            // The bitmap is set only while the tag is still this task's path. A view retagged for
            // another image, or one without a string tag, keeps its current picture.
            if (obj instanceof String) {
                String key = (String) obj;
                if (TextUtils.isEmpty(key) || !TextUtils.equals(key, path)) return; //避免图片错乱
            } else {
                return;
            }
            view.setImageBitmap(bitmap);
        }
    }
}
