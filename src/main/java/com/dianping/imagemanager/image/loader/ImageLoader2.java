/*
 * Loads local image files off the calling thread using a singleton loader whose worker pool is
 * sized from the processor count. Work enters through submitRequest and startTask, which wrap an
 * ImageTask2 in a LoadRunnable. The runnable decodes the file once per task and then passes that
 * single result through processResult for each queued request item, removing each item as it goes.
 * decodeImage picks a mode from the priority, choosing it from the file type when the priority is
 * -1. In mode 0 it may decode a MediaStore thumbnail instead of the file, then restore the
 * original path, dimensions and EXIF rotation.
 */
package com.dianping.imagemanager.image.loader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.loader.decode.DecodeUtils;
import com.dianping.imagemanager.image.loader.decode.task.CachedFileDecoder;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.TiledImageRequest;

import java.io.File;
import java.util.Iterator;

class ImageLoader2 extends AbstractImageLoader {
    static {
        com.meituan.android.paladin.b.a("9b208dd608f9fc5d0ccdc2d385bf2681");
    }

    /**
     * Pool bounds are derived from the processor count and passed to the superclass constructor;
     * for example, 4 cores gives a core size of 5 and a maximum of 9.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    public static final int corePoolSize = cpuCount + 1;
    public static final int maxPoolSize = (cpuCount * 2) + 1;

    @Override
    protected ImageResult loadImage(BaseImageRequest request) {
        return decodeRequest((TiledImageRequest) request);
    }

    @Override
    protected void submitRequest(RequestHolder holder) {
        this.startTask((ImageTask2) holder);
    }

    @Override
    protected void finishRequest(RequestHolder holder) {
        this.finishTask((ImageTask2) holder);
    }

    @Override
    public RequestHolder createTask() {
        return this.newTask();
    }

    /**
     * Holder-class idiom: the JVM's class initialization creates INSTANCE once, on the first
     * getInstance call, without explicit locking.
     */
    private static class SingletonHolder {
        static final ImageLoader2 INSTANCE = new ImageLoader2();
    }

    public static ImageLoader2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain a loader.
     */
    private ImageLoader2() {
        super(corePoolSize, maxPoolSize);
    }

    public ImageTask2 newTask() {
        return new ImageTask2();
    }

    /**
     * Marks the task PENDING and then hands a LoadRunnable to the base class's startTask overload
     * for execution.
     */
    protected void startTask(ImageTask2 task) {
        task.setState(SessionState.PENDING);
        this.startTask(new LoadRunnable(task));
    }

    /**
     * Once FINISHED, a LoadRunnable that has not yet run for this task returns without decoding,
     * because of the state check in run.
     */
    protected void finishTask(ImageTask2 task) {
        task.setState(SessionState.FINISHED);
    }

    /**
     * Height and width are passed into the parameters named minTime and maxTime, in that order.
     * processResult runs only on a non-null successful result; null or failed results are returned
     * unchanged.
     */
    protected ImageResult decodeRequest(TiledImageRequest request) {
        ImageResult result = this.decodeImage(request.getPriority(),
                request.getImageUri().getResolvedPath(),
                request.getTileSize(),
                request.getHeight(),
                request.getWidth(),
                request.isMemoryCacheAllowed(),
                request.isDecodeDisabled());
        return result != null && result.isSucceed() ? this.processResult(request, result) : result;
    }

    /**
     * If CachedFileDecoder reports the path invalid, the method returns at once with an error
     * result carrying the decoder's errorCode.
     */
    ImageResult decodeImage(int priority, String path, int tileSize, long minTime, long maxTime, boolean memoryCacheAllowed, boolean decodeDisabled) {
        boolean bRequireThumbFromSysDb = false;
        CachedFileDecoder decoder = new CachedFileDecoder(path);
        if (!decoder.isValid()) {
            return new ImageResult(decoder.errorCode);
        } else {
            ImageTypeHelper.ImageType type = ImageTypeHelper.getImageType(path);
            ImageResult result = null;
            //-1 表示根据图片类型自动选择解码方式
            if (priority == -1) {
                // Types not listed leave the priority at -1, which the dispatch below treats like
                // 0. For example, a GIF requested with -1 becomes 1 and is returned as bytes.
                switch(type) {
                    case JPEG:
                    case PNG:
                    case WEBP:
                        priority = 0;
                        break;
                    case GIF:
                        priority = 1;
                        break;
                    case ANIMATED_WEBP:
                        priority = 2;
                }
            }

            // Mode 0 (or a remaining -1) decodes a bitmap. Modes 1 and 2 return the file bytes
            // with the image type and path, without decoding. Mode 3 and any other value return a
            // success result carrying only the path.
            if (priority != 0 && priority != -1) {
                if (priority != 1 && priority != 2) {
                    if (priority == 3) {
                        result = (new ImageResult(true, 3)).setFilePath(path);
                    } else {
                        result = (new ImageResult(true, priority)).setFilePath(path);
                    }
                } else {
                    result = (new ImageResult(true, priority)).setBytes(decoder.getBytes(true)).setImageType(type).setFilePath(path);
                }
            } else {
                //尝试从系统图库加载
                if (tileSize > 0 && IMBaseEnvironment.getInstance().contentResolver != null) {
                    // The tileSize value is used as the MediaStore IMAGE_ID in the thumbnail
                    // lookup, which runs only when it is positive and a content resolver is
                    // available.
                    Cursor cursor = null;
                    try {
                        String[] projection = {
                                MediaStore.Images.Thumbnails.DATA, // absolute path to thumbnail...access with an InputStream.
                                MediaStore.Images.Thumbnails.IMAGE_ID // matches the image id in the MediaStore.Images table of the parent image
                        };
                        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + tileSize;
                        cursor = IMBaseEnvironment.getInstance().contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                            File file = new File(filePath);
                            // decoder.path is swapped only when the thumbnail row points at an
                            // existing regular file; otherwise the original file is decoded.
                            if (file.exists() && file.isFile()) {
                                //说明已经找到了对应的缩略图
                                //将decoder的文件路径替换为缩略图路径
                                //最后在后面恢复成原始文件路径
                                decoder.path = filePath;
                                bRequireThumbFromSysDb = true;
                            }
                        }
                    } catch (Exception e) {
                        // Query failures are printed and ignored, so decoding continues from the
                        // original path.
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed in finally so it is released whether or not the
                        // query threw.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // If a thumbnail was found, this decodes the thumbnail, because decoder.path
                // points at it.
                result = DecodeUtils.decodeFrame(decoder, type, path, minTime, maxTime, memoryCacheAllowed, CacheBucket.DEFAULT, decodeDisabled);

                // Restoring the path first makes decodeBounds and getExifOrientation read the
                // original file. As a result, the reported size is the original's, not the
                // thumbnail's.
                if (bRequireThumbFromSysDb) {
                    decoder.path = path;
                    if (result != null && result.isSucceed()) {
                        try {
                            BitmapFactory.Options options = decoder.decodeBounds();
                            options.inPreferredConfig = memoryCacheAllowed ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                            int angleExif = decoder.getExifOrientation();

                            // For 90 or 270 degrees, width and height are swapped. For example, a
                            // 4000x3000 file with EXIF 90 is reported as 3000x4000.
                            if (angleExif == 0 || angleExif == 180) {
                                result.originalWidth = options.outWidth;
                                result.originalHeight = options.outHeight;
                            } else {
                                result.originalWidth = options.outHeight;
                                result.originalHeight = options.outWidth;
                            }

                            result.getResource().setSize(result.originalWidth, result.originalHeight);

                            // Rotates the thumbnail bitmap about its centre. The old bitmap is
                            // recycled only when createBitmap returned a different object, since
                            // recycling the returned bitmap itself would leave the result
                            // unusable.
                            if (angleExif != 0) {
                                Matrix matrix = new Matrix();
                                Bitmap bitmap = result.getBitmap();
                                matrix.setRotate(angleExif, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
                                Bitmap angleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                if (angleBitmap != bitmap) {
                                    bitmap.recycle();
                                }
                                result.setBitmap(angleBitmap);
                            }
                        } catch (Exception e) {
                            // If reading bounds or rotating fails, the error is printed and the
                            // decoded thumbnail result is kept, with whatever fields had already
                            // been set.
                            e.printStackTrace();
                        }
                    } else {
                        //说明利用系统缩略图加载出错
                        //尝试重新从原始文件加载
                        result = DecodeUtils.decodeFrame(decoder, type, path, minTime, maxTime, memoryCacheAllowed, CacheBucket.DEFAULT, decodeDisabled);
                    }
                }
            }
            // Every result leaving the decode branches has setRotation(1) applied; run applies the
            // same value again on success.
            result.setRotation(1);
            return result;
        }
    }

    /**
     * Executes on the loader's pool. It performs one decode per task and shares that decode among
     * all items the task holds.
     */
    class LoadRunnable extends LoaderTask<TiledImageRequest, ImageTask2> {
        public LoadRunnable(ImageTask2 imageTask) {
            super(imageTask);
        }

        @Override
        public void run() {
            // A missing holder, a cancelled task or a finished task all end the run without
            // decoding.
            if (this.requestHolder != null) {
                if (this.requestHolder.isCancelled()) {
                    return;
                }

                if (this.requestHolder.getState() == SessionState.FINISHED) {
                    return;
                }

                ImageResult result = null;
                int tileSize = this.requestHolder.request.getTileSize();
                // The mode, uri, height, width, isArgb8888 and isDiskCacheEnabled values come from
                // the holder; only the tile size is read from its request.
                result = ImageLoader2.this.decodeImage(this.requestHolder.getMode(), this.requestHolder.getUri().getResolvedPath(), tileSize,
                            this.requestHolder.getHeight(), this.requestHolder.getWidth(),
                            this.requestHolder.isArgb8888(), this.requestHolder.isDiskCacheEnabled());

                //任务遇到了同步操作，task本身有同步保护。
                synchronized (this.requestHolder) {
                    // Each item gets its own processResult of the shared decode, and destroyLoader
                    // is called with 3 on success or 4 on failure. Items are removed through the
                    // iterator, so the holder can be modified while it is being walked.
                    if (result != null && result.isSucceed()) {
                        result.setRotation(1);
                        Iterator<RequestItem<TiledImageRequest>> iter = this.requestHolder.getItemIterator();
                        while (iter.hasNext()) {
                            RequestItem<TiledImageRequest> item = iter.next();
                            item.result = ImageLoader2.this.processResult(item.request, result);
                            if (item.result != null && item.result.isSucceed()) {
                                ImageLoader2.this.destroyLoader(3, item);
                            } else {
                                ImageLoader2.this.destroyLoader(4, item);
                            }
                            this.requestHolder.removeItem(iter);
                        }
                    } else {
                        Iterator<RequestItem<TiledImageRequest>> iter = this.requestHolder.getItemIterator();
                        while (iter.hasNext()) {
                            RequestItem<TiledImageRequest> item = iter.next();
                            // A null decode is replaced by ImageResult(10001). Each failing item
                            // gets the holder's file size attached before destroyLoader(4, item)
                            // is called.
                            item.result = result != null ? result : new ImageResult(10001);
                            item.result.setFileSize(this.requestHolder.getFileSize());
                            ImageLoader2.this.destroyLoader(4, item);
                            this.requestHolder.removeItem(iter);
                        }
                    }
                }
            }
        }
    }
}
