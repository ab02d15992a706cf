/*
 * Loads images and GIFs from local files for sessions, as a singleton whose worker pool scales
 * with the CPU count. startTask queues a LocalImageTask, which calls getContentFromDisk and then
 * delivers the result, or a failure, to every entry of the session. For images with a positive
 * media id, getContentFromDisk prefers the MediaStore thumbnail and rotates it by the original
 * file's degree. abortTask does nothing, so a queued task stops early only when it finds the
 * session FINISHED.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.dianping.cache.FileUtils;
import com.dianping.dataservice.impl.BasicResponse;
import com.dianping.imagemanager.utils.ImageBitmapUtils;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.util.Log;

import java.io.File;
import java.util.Iterator;

public class LocalImageService extends BaseImageDownloadService {

    private static final String TAG = LocalImageService.class.getSimpleName();

    private ContentResolver contentResolver;

    /**
     * For example, 4 processors give 5 core and 9 maximum worker threads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = 2 * CPU_COUNT + 1;

    public static LocalImageService getInstance() {
        return LocalImageServiceInnerClass.LocalImageServiceInstance;
    }

    private LocalImageService() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE);
    }

    private static class LocalImageServiceInnerClass {
        static final LocalImageService LocalImageServiceInstance = new LocalImageService();
    }

    /**
     * contentResolver is set only here, and getContentFromDisk needs it for thumbnail lookups.
     */
    @Override
    protected void additionalInit(Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    protected void isRequestValid(BaseImageRequest request) {
        if (!(request instanceof LocalImageRequest)) {
            throw new IllegalArgumentException("request must be a LocalImageRequest");
        }
    }

    @Override
    protected void startTask(Session session) {
        LocalImageTask task = new LocalImageTask(session);
        submitTask(task);
    }

    class LocalImageTask extends BaseTask {

        public LocalImageTask(Session session) {
            super(session);
        }

        @Override
        public void run() {
            // A session that finished before the task ran is skipped without touching any entry.
            if (session.getState() == SessionState.FINISHED) {
                return;
            }

            DownloadContent downloadContent = getContentFromDisk(session);
            // A null result, or one without a payload, fails every entry with message 4.
            if (downloadContent == null || downloadContent.contentPayload == null) {
                Iterator<SessionEntry> iterator = session.getIterator();
                while (iterator.hasNext()) {
                    SessionEntry current = iterator.next();
                    current.response = new BasicResponse(null, "fail to decode image");
                    notifyMessage(4, current);
                    session.remove(iterator);
                }
            } else {
                Iterator<SessionEntry> iterator = session.getIterator();
                while (iterator.hasNext()) {
                    SessionEntry current = iterator.next();
                    ImageProcessor processor = current.request.getImageProcessor();
                    DownloadContent finalResult = downloadContent;
                    // Each entry with a processor receives its own post-processed copy of the
                    // shared bitmap; GIF content is delivered unchanged.
                    if (processor != null && session.getContentType() == DownloadContent.TYPE_IMAGE) {
                        Bitmap bmp = processor.doPostProcess((Bitmap)
                                downloadContent.contentPayload);
                        finalResult = new DownloadContent(bmp, DownloadContent.TYPE_IMAGE);
                    }
                    current.response = new BasicResponse(finalResult, null);
                    notifyMessage(3, current);
                    session.remove(iterator);
                }
            }
        }
    }

    @Override
    protected void abortTask(Session session) {
    }

    private DownloadContent getContentFromDisk(Session session) {
        DownloadContent downloadContent = null;

        //Load Gif from disk
        if (session.getContentType() == DownloadContent.TYPE_GIF) {
            // GIF content is the raw bytes of the file at session.url().
            downloadContent = new DownloadContent(FileUtils.getBytes(new File(session.url())), DownloadContent.TYPE_GIF);
        }

        //Load Image from disk
        else if (session.getContentType() == DownloadContent.TYPE_IMAGE) {
            String url =  session.url();
            int imageId = ((LocalImageRequest) session.serviceRequest).getImageId();
            Cursor cursor = null;
            boolean isThumb = false;
            boolean needRotate;
            // The degree is read from the original file at session.url(), not from any thumbnail
            // chosen below.
            int direction = ImageBitmapUtils.readPictureDegree(session.url());
            needRotate = direction != 0;
            // A non-positive image id skips the MediaStore query, so the original file is decoded.
            if (imageId > 0) {
                try {
                    String[] projection = {MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID};
                    cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId,
                            null, null);
                    // The thumbnail path is used only when the query returns a row and that path
                    // is an existing regular file. Any exception leaves the original path in
                    // place, and the cursor is closed in finally.
                    if (cursor != null && cursor.moveToFirst()) {
                        String thumbUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                        File thumbF = new File(thumbUrl);
                        if (thumbF.exists() && thumbF.isFile()) {
                            url = thumbUrl;
                            isThumb = true;

                            Log.d(TAG, "找到缩略图");
                        } else {
                            Log.d(TAG, "不存在缩略图,url:" + url);
                        }
                    } else {
                        Log.d(TAG, "不存在缩略图,url:" + url);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
            // url is either the original path or the thumbnail path found above.
            downloadContent = decodeBitmap(url, session);

            // 处理图片旋转显示的问题，如果是缩略图并且有旋转角度的情况下修正角度
            if (isThumb && (needRotate & (downloadContent != null))) {
                // 如果是系统的缩略图，那么需要自己建立旋转信息，如果不是系统的缩略图那么，转换的时候已经处理过了
                Matrix ma = new Matrix();
                Bitmap temp = (Bitmap) downloadContent.contentPayload;
                // Rotates about the bitmap centre by the original's degree, so a value of 90 turns
                // the thumbnail a quarter turn to match the original.
                ma.setRotate(direction, temp.getWidth() / 2f, temp.getHeight() / 2f);
                downloadContent.contentPayload = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), ma, false);
                // The unrotated bitmap is recycled once the rotated copy exists, so no other code
                // may still hold it.
                temp.recycle();
            }
        }
        return downloadContent;
    }
}
