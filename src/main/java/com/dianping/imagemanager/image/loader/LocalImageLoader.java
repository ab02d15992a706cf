/*
 * Loads images from local storage, either on a shared thread pool or synchronously through
 * syncRequire. Both paths go through getContentFromDisk. It validates the path, infers a content
 * type from the file format when the caller passes -1, and then returns the path alone, reads raw
 * bytes for animations, or decodes a bitmap, trying a MediaStore thumbnail first when an image id
 * is known. startTask marks a session pending and submits a LocalImageTask, and abortTask only
 * marks it finished. A task that runs later then sees the finished state and returns at once. A
 * completed task hands one disk result to every request queued in its session and removes each
 * entry.
 */
package com.dianping.imagemanager.image.loader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.loader.decode.DecodeHelper;
import com.dianping.imagemanager.image.loader.decode.task.LoaderFileDecodeTask;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.Iterator;

class LocalImageLoader extends ImageLoader<LocalImageRequest, LocalSession> {
    private static final String TAG = "LocalImageLoader";

    static {
        b.a("9b208dd608f9fc5d0ccdc2d385bf2681");
    }

    /**
     * Pool sizes scale with the cores seen at class load: with 4 cores, CORE_POOL_SIZE is 5 and
     * MAXIMUM_POOL_SIZE is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();// 获取当前可用CPU数

    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;// 核心线程数为cpu核数加1
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;// 最大线程数为cpu*2 +1

    /**
     * INSTANCE is built only when the holder class is first loaded, and JVM class initialisation
     * makes that happen once, even under concurrent calls.
     */
    public static LocalImageLoader getInstance() {
        return LocalImageLoaderInnerClass.INSTANCE;// 使用了线程安全的单例
    }

    private LocalImageLoader() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE);// 创建线程池,父类是ImageLoader
    }

    @Override
    public LocalSession createSession() {// 创建本地加载session
        return new LocalSession();
    }

    @Override
    protected void startTask(LocalSession session) {
        // The state is set before submission, so the session is already PENDING when a worker
        // thread picks the task up.
        session.setState(SessionState.PENDING);// 置为等待状态
        LocalImageTask task = new LocalImageTask(session);// 获取本地处理线程
        submitTask(task);// 提交任务，执行
    }

    @Override
    protected void abortTask(LocalSession session) {
        // Nothing is cancelled here; LocalImageTask.run checks for FINISHED at its start and
        // returns without reading the file.
        session.setState(SessionState.FINISHED);// 处于使用结束/关闭状态
    }

    @Override
    protected DownloadContent syncRequire(LocalImageRequest request) {
        DownloadContent downloadContent = getContentFromDisk(
                request.getContentType(),
                request.imageUri().getUriWithoutPrefix(),
                request.getImageId(),
                request.getWidth(),
                request.getHeight(),
                request.isARGB8888(),
                request.isScaleByShortEdge());
        // Only a successful read goes through prepareFinalResult; null or failed content is
        // returned unchanged to the caller.
        if (downloadContent != null && downloadContent.isSucceed()) {
            downloadContent = prepareFinalResult(request, downloadContent);
        }
        return downloadContent;
    }

    /**
     * 从磁盘上读取并解码图片。只是单纯分离出成方法，以保证异步和非异步操作能共用一段代码。
     *
     * @param originContentType  图片的类型，-1表示根据图片数据自动判断。
     * @param rawFilePath        图片的本地路径。
     * @param imageId            图片在ContentProvider内的id。
     * @param requestWidth       request制定的图片宽度。
     * @param requestHeight      request指定的图片高度。
     * @param isARGB8888         图片是否用ARGB8888加载。
     * @param isScaleByShortEdge 是否按短边缩放。
     * @return 读取或解码的结果
     */
    DownloadContent getContentFromDisk(
            int originContentType,
            String rawFilePath,
            int imageId,
            long requestWidth,
            long requestHeight,
            boolean isARGB8888,
            boolean isScaleByShortEdge) {
        // 先对路径来源进行验证
        LoaderFileDecodeTask task = new LoaderFileDecodeTask(rawFilePath);
        // An invalid target returns at once with the task's own error code, before any format
        // detection or content-type choice.
        if (!task.isValidTarget()) {
            return new DownloadContent(task.errorCode);
        }

        DownloadContent content;
        ImageTypeHelper.ImageType imageType = ImageTypeHelper.getImageType(rawFilePath);

        int contentType = originContentType;
        // Example: a GIF with originContentType -1 becomes 1. A format not listed here leaves
        // contentType at -1, and that falls into the static-bitmap case below.
        if(contentType == -1){// 根据图片类型确定内容类型：0 静态图，1 GIF，2 动态WebP
            switch (imageType){
                case SIMPLE_WEBP:
                case EXTENDED_WEBP_WITH_ALPHA:
                case LOSSLESS_WEBP:
                case JPEG:
                case PNG:
                case PNG_A:
                case BMP:
                    contentType = 0;
                    break;
                case GIF:
                    contentType = 1;
                    break;
                case ANIMATED_WEBP:
                    contentType = 2;
                    break;
                default:
                    break;
            }
        }

        boolean usedThumbnail = false;
        switch (contentType) {

            // Type 3 reads nothing from the file and hands back only the path.
            case 3:
                content = new DownloadContent(true, 3)
                        .setRawFilePath(rawFilePath);   // 文件类型，仅返回路径
                break;
            case 1:
            case 2:

                // Animated types keep the undecoded bytes plus the detected image type, so
                // decoding is left to whoever renders them.
                content = new DownloadContent(true, contentType)
                        .setAnimatedImageData(task.getRawData(true))// 动图读取原始数据
                        .setImageType(imageType)
                        .setRawFilePath(rawFilePath);
                break;
            case -1:
            case 0:
                // The thumbnail lookup needs a positive MediaStore id and a content resolver in
                // the environment; otherwise the original file is decoded directly.
                if (imageId > 0 && IMBaseEnvironment.getInstance().contentResolver != null) {
                    Cursor cursor = null;
                    try {
                        String[] THUMBNAIL_PROJECTION = new String[]
                                {
                                        MediaStore.Images.Thumbnails.DATA,
                                        MediaStore.Images.Thumbnails.IMAGE_ID,
                                };
                        // This queries external thumbnails whose image_id matches, and reads only
                        // the first returned row.
                        cursor = IMBaseEnvironment.getInstance().contentResolver.query(
                                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                THUMBNAIL_PROJECTION,
                                "image_id=" + imageId,
                                null,
                                null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String tmpPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                            File file = new File(tmpPath);
                            // The task is pointed at the thumbnail only if that path exists as a
                            // regular file; query errors are printed and the original path stays
                            // in use.
                            if (file.exists() && file.isFile()) {
                                task.rawFilePath = tmpPath;
                                usedThumbnail = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // The decode reads from the task, which at this point may hold the thumbnail path
                // rather than rawFilePath.
                content = DecodeHelper.decodeBitmap(
                        task,
                        imageType,
                        rawFilePath,
                        requestWidth,
                        requestHeight,
                        isARGB8888,
                        CacheBucket.DEFAULT, isScaleByShortEdge);

                if (usedThumbnail) {
                    // The task's path is restored here so that the bounds read, the rotation read
                    // and any retry decode below all work on the original file.
                    task.rawFilePath = rawFilePath;
                    //如果采用thumb数据decode失败了，则改为使用原图数据decode
                    if (content != null && content.isSucceed()) {
                        try {
                            // A thumbnail is smaller than the source, so the reported original
                            // size comes from the original file's bounds and not from the decoded
                            // bitmap.
                            BitmapFactory.Options options = task.getOptionsForJustDecodeBounds();
                            options.inPreferredConfig = isARGB8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                            int degree = task.readPictureDegree();
                            // For 90 or 270 degrees, width and height are swapped. Example: bounds
                            // 4000x3000 with degree 90 give originalWidth 3000 and originalHeight
                            // 4000.
                            if (degree == 0 || degree == 180) {
                                content.originalWidth = options.outWidth;
                                content.originalHeight = options.outHeight;
                            } else {
                                content.originalWidth = options.outHeight;
                                content.originalHeight = options.outWidth;
                            }
                            content.getBitmapResourceWrapper().setOriginSize(content.originalWidth, content.originalHeight);
                            if (degree != 0) {
                                // The thumbnail bitmap is rotated about its centre so it matches
                                // the orientation recorded for the original image.
                                Matrix matrix = new Matrix();
                                Bitmap bm = content.getDecodedBitmap();
                                matrix.setRotate(degree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                                Bitmap tmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                                // Bitmap.createBitmap can return the same instance when no new
                                // bitmap is needed, so the source is recycled only when a separate
                                // copy was made.
                                if (tmp != bm) {
                                    bm.recycle();
                                }
                                content.replaceDecodedBitmap(tmp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the thumbnail decode fails or returns null, this decodes again with
                        // the task back on the original path.
                        content = DecodeHelper.decodeBitmap(
                                task,
                                imageType,
                                rawFilePath,
                                requestWidth,
                                requestHeight,
                                isARGB8888,
                                CacheBucket.DEFAULT, isScaleByShortEdge);
                    }
                }
                break;
            default:
                // Any other explicit content type gets the same path-only result as type 3.
                content = new DownloadContent(true, contentType)
                        .setRawFilePath(rawFilePath);
                break;
        }
        // Content source 1 is set on every content returned from this method.
        content.setContentSource(1);
        return content;
    }

    class LocalImageTask extends BaseTask<LocalImageRequest, LocalSession> {

        public LocalImageTask(LocalSession session) {
            super(session);
        }

        @Override
        public void run() {
            // This exits for a missing, empty or aborted session, so an abortTask that lands
            // before the task runs skips the disk read.
            if (session == null || session.isEmpty() || session.getState() == SessionState.FINISHED) {
                return;
            }
            // The image id comes from peekRequest, while size, format and scaling flags come from
            // the session as a whole. One disk read therefore serves every request in the session.
            int imageId = session.peekRequest.getImageId();
            DownloadContent downloadContent = getContentFromDisk(
                    session.getContentType(),
                    session.getImageUri().getUriWithoutPrefix(),
                    imageId,
                    session.getMaxWidth(),
                    session.getMaxHeight(),
                    session.isARGB8888(),
                    session.isScaleByShortEdge());
            // 处理结果
            synchronized (session) {
                // The session lock is held while its entries are walked and removed, so the
                // fan-out below works on a stable set of entries.
                if (downloadContent != null && downloadContent.isSucceed()) {
                    // 成功，通知每一个target。
                    downloadContent.setContentSource(1);

                    for (Iterator<SessionEntry<LocalImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
                        SessionEntry<LocalImageRequest> entry = iterator.next();
                        // Each request gets its own prepareFinalResult from the shared content, so
                        // one entry can fail (message 4) while another succeeds (message 3).
                        entry.downloadContent = prepareFinalResult(entry.request, downloadContent);
                        if (entry.downloadContent != null && entry.downloadContent.isSucceed()) {
                            notifyMessage(3, entry);
                        } else {
                            notifyMessage(4, entry);
                        }
                        // Every entry is removed whatever its outcome, so the session is left
                        // empty after one run.
                        session.remove(iterator);
                    }
                } else {
                    for (Iterator<SessionEntry<LocalImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
                        SessionEntry<LocalImageRequest> entry = iterator.next();
                        if (downloadContent != null) {
                            entry.downloadContent = downloadContent;
                        } else {
                            // A null result becomes error code 10001, so every listener still
                            // receives a non-null content.
                            entry.downloadContent = new DownloadContent(10001);
                        }
                        // On failure each entry's content carries the session's origin URL as its
                        // raw file path.
                        entry.downloadContent.setRawFilePath(session.getOriginUrl());
                        notifyMessage(4, entry);
                        session.remove(iterator);
                    }
                }
            }
        }
    }

    /**
     * The holder class defers creating the loader and its thread pool until getInstance is first
     * called.
     */
    private static class LocalImageLoaderInnerClass {
        static final LocalImageLoader INSTANCE = new LocalImageLoader();
    }
}
