/*
 * Shows local image files in ImageViews, serving decoded bitmaps from an in-memory LRU cache and
 * decoding misses on a four-thread pool. displayImage tags the view with the path before any work
 * starts. A background task then decodes a downsampled bitmap and stores it in the cache. It sets
 * the bitmap only if the view is still tagged with the same path, which keeps a reused view from
 * showing a picture requested for an earlier path.
 */
package com.dianping.bizcomponent.photoselect.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dianping.bizcomponent.photoselect.datasource.ImageLoader;
import com.dianping.bizcomponent.photoselect.util.Utils;
import com.meituan.android.paladin.b;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class DefaultImageLoader implements ImageLoader {

    private LruCache<String, Bitmap> mBitmapCache;

    private Executor mGetImageExecutor;

    static {
        b.a("0f892e5f3776395fa52c7a36ddea52f1");
    }

    DefaultImageLoader() {
        // Sizes are in kilobytes: with a 256 MB heap, maxMemory/1024 is 262144 KB and the cache
        // gets one eighth, 32768 KB.
        int maxSize = (int)(Runtime.getRuntime().maxMemory() / 1024L);
        int cacheSize = maxSize / 8;
        mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measured in KB to match the cache maximum, so a 1000x1000 ARGB_8888 bitmap
                // counts as 3906.
                return bitmap.getByteCount() / 1024;
            }
        };
        // Fixed pool of four threads shared by all decode tasks of this loader; executeOnExecutor
        // uses it instead of AsyncTask's default executor.
        mGetImageExecutor = Executors.newFixedThreadPool(4);
    }

    @Override
    public void displayImage(Activity activity, String url, ImageView imageView, int width, int height) {
        Bitmap bitmap = getBitmapFromMemCache(url);
        if (bitmap != null) {
            // The tag is set on both paths so that a pending task for an older url sees the
            // mismatch and does not overwrite this image.
            imageView.setTag(url);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setTag(url);
            new BitmapWorkerTask(this, imageView, url, width, height).executeOnExecutor(mGetImageExecutor);
        }
    }

    /**
     * 清空LruCache
     */
    @Override
    public void clearMemoryCache() {
        if (mBitmapCache != null) {
            mBitmapCache.evictAll();
        }
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            // Keeps the first bitmap stored for a url; a second decode of the same url is dropped
            // rather than replacing it.
            if (getBitmapFromMemCache(key) == null) {
                mBitmapCache.put(key, bitmap);
            }
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mBitmapCache.get(key);
    }

    private static class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Soft references let the loader and the view be collected while a decode runs, and
         * onPostExecute then just skips them.
         */
        private SoftReference<DefaultImageLoader> mLoaderRef;
        private SoftReference<ImageView> mViewRef;
        private String mUrl;
        private int mWidth;
        private int mHeight;

        BitmapWorkerTask(DefaultImageLoader loader, ImageView imageView, String url, int width, int height) {
            mLoaderRef = new SoftReference<>(loader);
            mViewRef = new SoftReference<>(imageView);
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (TextUtils.isEmpty(mUrl)) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions without allocating pixels, and
            // calculateInSampleSize weighs them against the requested width and height.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mUrl, options);
            int sample = Utils.calculateInSampleSize(options, mWidth, mHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            // The second pass decodes at the chosen sample size and yields null if the file cannot
            // be decoded; onPostExecute ignores a null result.
            Bitmap bitmap = BitmapFactory.decodeFile(mUrl, options);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            DefaultImageLoader loader = mLoaderRef.get();
            if (loader != null) {
                loader.addBitmapToMemoryCache(mUrl, bitmap);
            }
            ImageView imageView = mViewRef.get();
            if (imageView != null) {
                Object tag = imageView.getTag();
                if (tag instanceof String) {
                    String url = (String)tag;
                    // Applies the bitmap only when the view still points at this task's url.
                    if (!TextUtils.isEmpty(url) && TextUtils.equals(url, mUrl)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

}
