/*
 * Decodes images named by URI strings for scaled requests, on a thread pool sized from the CPU
 * count. submitRequest marks a holder PENDING and starts a LoadTask. The task decodes the image
 * once through decodeImage, derives each item's result with processResult, reports the item
 * through destroyLoader (3 on success, 4 on failure) and removes it from the holder. finishRequest
 * marks the holder FINISHED, after which a task that has not yet run returns without decoding.
 * decodeImage chooses between a bitmap decode, raw bytes for animated formats or a bare success
 * result, and may decode a MediaStore thumbnail in place of the full image.
 */
package com.dianping.imagemanager.image.loader;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.loader.decode.DecodeUtils;
import com.dianping.imagemanager.image.loader.decode.task.CachedUriDecoder;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.ScaledImageRequest;

import java.util.Iterator;

/**
 * decode-task-loop image loader
 * ImageRequest ->decode
 */
public class ThreadedImageLoader extends AbstractImageLoader<ScaledImageRequest, ImageRequestHolder> {

    static {
        com.meituan.android.paladin.b.a("2a9cafa9d8d0692707480da829ac4607");
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizes follow the processor count: with 4 processors the core size is 5 and the maximum
     * is 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static class InstanceHolder {
        /**
         * Lazily created on first getInstance, with the pool sizes computed above.
         */
        static final ThreadedImageLoader INSTANCE = new ThreadedImageLoader(CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    /**
     * Creates the holder type this loader expects. createTask returns it, which keeps the casts in
     * submitRequest and finishRequest valid.
     */
    public ImageRequestHolder newImageTask() {
        return new ImageRequestHolder();
    }

    public static ThreadedImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private ThreadedImageLoader(final int corePoolSize, final int maxPoolSize) {
        super(corePoolSize, maxPoolSize);
    }

    /**
     * Marks the holder PENDING before its task starts, so the state already reflects the queued
     * request when a worker picks it up.
     */
    protected void enqueueRequest(ImageRequestHolder request) {
        request.setState(SessionState.PENDING);
        startTask(new LoadTask(request));
    }

    protected void markFinished(ImageRequestHolder requestHolder) {
        // FINISHED is the state LoadTask.run checks in order to skip work.
        requestHolder.setState(SessionState.FINISHED);
    }

    /**
     * Worker that decodes once per holder and delivers that single outcome to every item in the
     * holder.
     */
    class LoadTask extends LoaderTask<ScaledImageRequest, ImageRequestHolder> {
        public LoadTask( final ImageRequestHolder requestHolder) {
            super(requestHolder);
        }

        @Override
        public void run() {
            // Returns without decoding for a missing, cancelled or already finished holder; its
            // items are then left untouched.
            if (requestHolder == null || requestHolder.isCancelled() || requestHolder.getState() == SessionState.FINISHED) {
                return;
            }

            // The scale is handed to decodeImage, where a positive value is matched against
            // MediaStore thumbnail image ids.
            int scale = requestHolder.request.getScale();

            // Decoding happens before the lock is taken, so the holder is not locked during the
            // slow step.
            final ImageResult result = decodeImage(requestHolder.getMode(),
                    requestHolder.getUri().getOriginalUri(), scale, requestHolder.getHeight(), requestHolder.getWidth(),
                    requestHolder.isArgb8888(), requestHolder.isDiskCacheEnabled());

            // Delivery and item removal run while holding the holder's monitor, so other code that
            // locks the holder cannot change its items during the loop.
            synchronized (requestHolder) {
                if (result != null && result.isSucceed()) {
                    result.setRotation(1);
                    Iterator<RequestItem<ScaledImageRequest>> iterator = requestHolder.getItemIterator();
                    while (iterator.hasNext()) {
                        final RequestItem<ScaledImageRequest> item = iterator.next();
                        // Each item gets its own result from processResult, since items may carry
                        // different requests. An item whose processed result is null or failed is
                        // reported with 4 even though the shared decode succeeded.
                        item.result = processResult(item.request, result);
                        if (item.result == null || !item.result.isSucceed()) {
                            destroyLoader(4, item);
                        } else {
                            destroyLoader(3, item);
                        }
                        // Removing through the iterator empties the holder as items are delivered,
                        // so this task reports each item at most once.
                        requestHolder.removeItem(iterator);
                    }
                } else {
                    Iterator<RequestItem<ScaledImageRequest>> iterator = requestHolder.getItemIterator();
                    while (iterator.hasNext()) {
                        final RequestItem<ScaledImageRequest> item = iterator.next();
                        // A null decode result is replaced by an ImageResult built from code
                        // 10001, the same constructor used for decoder error codes, so every item
                        // receives a non-null result.
                        item.result = result != null ? result : new ImageResult(10001);
                        destroyLoader(4, item);
                        requestHolder.removeItem(iterator);
                    }
                }
            }
        }

    }

    @Override
    protected ImageResult loadImage(BaseImageRequest request) {
        return loadContentImage((ScaledImageRequest) request);
    }

    protected ImageResult loadContentImage(ScaledImageRequest request) {
        return null;
    }

    /**
     * Decodes the URI string in the given mode and returns the result. A decoder that fails
     * validation returns its own error code at once, before any type detection.
     */
    ImageResult decodeImage(int mode, final String origin, int scale, long offset, long length,
                            final boolean isArgb8888, boolean isDiskCacheEnabled) {
        ImageResult result;
        final CachedUriDecoder decoder = new CachedUriDecoder(origin);
        if (!decoder.isValid()) {
            result = new ImageResult(decoder.errorCode);
            return result;
        }
        final ImageTypeHelper.ImageType imageType = decoder.getImageType();

        // mode -1 takes the mode from the detected image type
        if (mode == -1) {
            switch (imageType) {
                case GIF:
                    mode = 1;
                    break;
                case ANIMATED_WEBP:
                    mode = 2;
                    break;
                case PNG:
                case JPEG:
                case WEBP:
                    mode = 0;
                    break;
                // Other detected types keep mode -1, which the branch below treats the same as 0.
                default:
                    break;
            }
        }

        // Bitmap decode path. When scale is positive and a content resolver exists, the MediaStore
        // thumbnail table is searched for a row whose IMAGE_ID equals scale. On a hit, the decoder
        // is pointed at that thumbnail's URI.
        if (mode == 0 || mode == -1) {
            boolean useThumbnail = false;
            if (scale > 0 && IMBaseEnvironment.getInstance().contentResolver != null) {
                Cursor cursor = null;
                try {
                    cursor = IMBaseEnvironment.getInstance().contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID}, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + scale,
                            null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        long thumbId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
                        decoder.uriString = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbId).toString();
                        useThumbnail = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // origin is passed alongside the decoder, whose uriString may now be the thumbnail
            // URI.
            result = DecodeUtils.decodeFrame(decoder, imageType, origin, offset, length, isArgb8888, CacheBucket.DEFAULT, isDiskCacheEnabled);

            if ((result == null || !result.isSucceed()) && useThumbnail) {
                // thumbnail failed, decode the original uri instead
                decoder.uriString = origin;
                result = DecodeUtils.decodeFrame(decoder, imageType, origin, offset, length, isArgb8888, CacheBucket.DEFAULT, isDiskCacheEnabled);
            } else if (result != null && result.isSucceed() && useThumbnail) {
                // restore the original uri to read its bounds and orientation
                decoder.uriString = origin;
                try {
                    // Reported dimensions come from the original's bounds, swapped for 90 or 270
                    // degrees. For example, a 4000x3000 original with rotation 90 gives
                    // originalWidth 3000 and originalHeight 4000, although the bitmap is the
                    // smaller thumbnail.
                    final BitmapFactory.Options options = decoder.decodeBounds();
                    final int rotation;
                    options.inPreferredConfig = isArgb8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                    rotation = decoder.getExifOrientation();
                    if (rotation == 0 || rotation == 180) {
                        result.originalWidth = options.outWidth;
                        result.originalHeight = options.outHeight;
                    } else {
                        result.originalWidth = options.outHeight;
                        result.originalHeight = options.outWidth;
                    }
                    result.getResource().setSize(result.originalWidth, result.originalHeight);

                    // The thumbnail bitmap is rotated about its center by the EXIF angle. The
                    // source is recycled only when createBitmap returned a different object,
                    // because it can return the same bitmap.
                    if (rotation != 0) {
                        final Matrix matrix = new Matrix();
                        final Bitmap bitmap = result.getBitmap();
                        matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                        final Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        if (newBitmap != bitmap) {
                            bitmap.recycle();
                        }
                        result.setBitmap(newBitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mode == 1 || mode == 2) {
            // Animated formats are not decoded to a bitmap; the result carries the decoder's raw
            // bytes and the detected type instead.
            result = new ImageResult(true, mode).setBytes(decoder.getBytes(true)).setImageType(imageType);
        } else if (mode == 3) {
            // Mode 3, like any other unhandled mode, returns a success result without reading the
            // image.
            result = new ImageResult(true, 3);
        } else {
            result = new ImageResult(true, mode);
        }
        if (result != null) {
            result.setRotation(1);
        }
        return result;
    }

    /**
     * initLoader, destroyLoader, startTask, cancelByTag, putResource and removeResource only
     * forward to AbstractImageLoader.
     */
    @Override
    public void initLoader(int taskType, final Bundle argument, final RequestItem<ScaledImageRequest> requestItem) {
        super.initLoader(taskType, argument, requestItem);
    }

    @Override
    public void destroyLoader(int taskType, final RequestItem<ScaledImageRequest> requestItem) {
        super.destroyLoader(taskType, requestItem);
    }

    /**
     * The casts in finishRequest and submitRequest rely on holders coming from createTask, which
     * only builds ImageRequestHolder.
     */
    @Override
    protected void finishRequest(RequestHolder requestHolder) {
        markFinished((ImageRequestHolder) requestHolder);
    }

    @Override
    protected void submitRequest(RequestHolder requestHolder) {
        enqueueRequest((ImageRequestHolder) requestHolder);
    }

    @Override
    public void startTask(LoaderTask requestTask) {
        super.startTask(requestTask);
    }

    @Override
    public void cancelByTag(String tag) {
        super.cancelByTag(tag);
    }

    @Override
    public void putResource(String key, BitmapResource resource) {
        super.putResource(key, resource);
    }

    @Override
    public void removeResource(String key, BitmapResource resource) {
        super.removeResource(key, resource);
    }

    /**
     * Returns a new ImageRequestHolder through newImageTask, typed as the base RequestHolder.
     */
    @Override
    public RequestHolder createTask() {
        return newImageTask();
    }
}
