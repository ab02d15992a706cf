/*
 * Loads images named by content URIs on a shared thread pool sized from the processor count.
 * startTask marks a session pending and queues a ContentImageTask, which decodes once for the
 * whole session and hands that result to every waiting entry. getContentFromUri resolves an
 * unknown type from the detected format, tries a media-store thumbnail for still images before the
 * full image, and corrects the thumbnail's size and rotation from the original file. abortTask
 * only marks the session finished, so a queued task that has not started returns without work.
 */
package com.dianping.imagemanager.image.loader;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.loader.decode.DecodeHelper;
import com.dianping.imagemanager.image.loader.decode.task.LoaderFileDescriptorDecodeTask;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.ContentImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.meituan.android.paladin.b;

import java.util.Iterator;

public class ContentImageLoader extends ImageLoader<ContentImageRequest, ContentSession> {
    private static final int CPU_COUNT;
    public static final int CORE_POOL_SIZE;
    public static final int MAXIMUM_POOL_SIZE;

    static {
        b.a("2a9cafa9d8d0692707480da829ac4607");
        // With 4 processors the pool gets a core size of 5 and a maximum of 9.
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAXIMUM_POOL_SIZE = (CPU_COUNT * 2) + 1;
    }

    /**
     * Holder class: the instance is built on the first getInstance call, and JVM class
     * initialization makes that happen once.
     */
    private static class ContentImageLoaderInnerClass {
        static final ContentImageLoader INSTANCE = new ContentImageLoader(ContentImageLoader.CORE_POOL_SIZE, ContentImageLoader.MAXIMUM_POOL_SIZE);
    }

    public static ContentImageLoader getInstance() {
        return ContentImageLoaderInnerClass.INSTANCE;
    }

    @Override
    public ContentSession createSession() {
        return new ContentSession();
    }

    private ContentImageLoader(int corePoolSize, int maximumPoolSize) {
        super(corePoolSize, maximumPoolSize);
    }

    /**
     * This loader has no synchronous path; results arrive only through ContentImageTask.
     */
    @Override
    protected DownloadContent syncRequire(ContentImageRequest baseImageRequest) {
        return null;
    }

    @Override
    protected void startTask(ContentSession session) {
        // The state is set before the task is queued, so run sees PENDING unless the session is
        // aborted first.
        session.setState(SessionState.PENDING);
        submitTask(new ContentImageTask(session));
    }

    @Override
    protected void abortTask(ContentSession session) {
        // A running task is not interrupted; one that has not started sees FINISHED and returns.
        session.setState(SessionState.FINISHED);
    }

    /**
     * type -1 means unknown, 0 a still image, 1 GIF and 2 animated WebP; 3 and any other value
     * give a DownloadContent built with true and that type, with no pixel data.
     */
    DownloadContent getContentFromUri(int type, String uri, int imageId,
                                      long maxWidth, long maxHeight,
                                      boolean isARGB8888, boolean isScaleByShortEdge) {
        DownloadContent downloadContent = null;
        try {
            LoaderFileDescriptorDecodeTask decodeTask = new LoaderFileDescriptorDecodeTask(uri);
            // An unusable URI returns at once with the decode task's error code.
            if (!decodeTask.isValidTarget()) {
                return new DownloadContent(decodeTask.errorCode);
            }

            ImageTypeHelper.ImageType imageType = decodeTask.getImageType();
            boolean loadThumb = false;
            // Resolve an unspecified content type from the detected image format.
            if (type == -1) {
                // A format not listed here leaves type at -1, which the next branch decodes as a
                // still image.
                switch (imageType) {
                    case SIMPLE_WEBP:
                    case EXTENDED_WEBP_WITH_ALPHA:
                    case LOSSLESS_WEBP:
                    case JPEG:
                    case PNG:
                    case PNG_A:
                    case BMP:
                        type = 0;
                        break;
                    case ANIMATED_WEBP:
                        type = 2;
                        break;
                    case GIF:
                        type = 1;
                        break;
                }
            }

            if (type == 0 || type == -1) {
                // The thumbnail lookup needs a positive image id and a content resolver; a failed
                // query is printed and decoding falls back to the full URI.
                if (imageId > 0 && IMBaseEnvironment.getInstance().contentResolver != null) {
                    Cursor cursor = null;
                    try {
                        // Look up a thumbnail for the image in the media store.
                        cursor = IMBaseEnvironment.getInstance().contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID},
                                MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId, null, null);
                        // Only the first matching thumbnail row is used; pointing rawPath at it
                        // makes the decode below read the thumbnail instead of the full image.
                        if (cursor != null && cursor.moveToFirst()) {
                            long thumbId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
                            decodeTask.rawPath = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbId).toString();
                            loadThumb = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                downloadContent = DecodeHelper.decodeBitmap(decodeTask, imageType, uri, maxWidth, maxHeight, isARGB8888, CacheBucket.DEFAULT, isScaleByShortEdge);
                if (loadThumb) {
                    // rawPath goes back to the original URI so the fallback decode and the bounds
                    // and rotation reads below use the full image.
                    decodeTask.rawPath = uri;
                    if (downloadContent == null || !downloadContent.isSucceed()) {
                        downloadContent = DecodeHelper.decodeBitmap(decodeTask, imageType, uri, maxWidth, maxHeight, isARGB8888, CacheBucket.DEFAULT, isScaleByShortEdge);
                    } else {
                        try {
                            // Collect source image information.
                            BitmapFactory.Options options = decodeTask.getOptionsForJustDecodeBounds();
                            options.inPreferredConfig = isARGB8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                            int rotation = decodeTask.readPictureDegree();
                            // For 90 or 270 degrees the sides swap: a 4000x3000 source becomes
                            // originalWidth 3000 and originalHeight 4000.
                            if (rotation == 0 || rotation == 180) {
                                downloadContent.originalWidth = options.outWidth;
                                downloadContent.originalHeight = options.outHeight;
                            } else {
                                downloadContent.originalWidth = options.outHeight;
                                downloadContent.originalHeight = options.outWidth;
                            }
                            downloadContent.getBitmapResourceWrapper().setOriginSize(downloadContent.originalWidth, downloadContent.originalHeight);
                            // The thumbnail pixels are turned by the image's stored rotation
                            // around their center; the source is recycled only when createBitmap
                            // returned a different object, so the result is never recycled.
                            if (rotation != 0) {
                                Matrix matrix = new Matrix();
                                Bitmap deocdedBitmp = downloadContent.getDecodedBitmap();
                                matrix.setRotate(rotation, deocdedBitmp.getWidth() / 2.0f, deocdedBitmp.getHeight() / 2.0f);
                                Bitmap dstBitmap = Bitmap.createBitmap(deocdedBitmp, 0, 0,
                                        deocdedBitmp.getWidth(), deocdedBitmp.getHeight(), matrix, false);

                                if (deocdedBitmp != dstBitmap) {
                                    deocdedBitmp.recycle();
                                }
                                downloadContent.replaceDecodedBitmap(dstBitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (type == 1 || type == 2) {
                // Animated content keeps the raw undecoded bytes together with the detected
                // format.
                downloadContent = new DownloadContent(true, type).setAnimatedImageData(decodeTask.getRawData(true)).setImageType(imageType);
            } else if (type == 3) {
                downloadContent = new DownloadContent(true, 3);
            } else {
                downloadContent = new DownloadContent(true, type);
            }

            downloadContent.setContentSource(1);
            return downloadContent;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    class ContentImageTask extends BaseTask<ContentImageRequest, ContentSession> {

        public ContentImageTask(ContentSession session) {
            super(session);
        }

        @Override
        public void run() {
            // A null, empty or aborted session is skipped without decoding.
            if (session == null || session.isEmpty() || session.getState() == SessionState.FINISHED) {
                return;
            }

            // The image id comes from the first queued request only; one decode serves every entry
            // in the session.
            int imageID = session.peekRequest.getImageId();
            DownloadContent downloadContent = getContentFromUri(session.getContentType(), session.getImageUri().getOriginUri(), imageID,
                    session.getMaxWidth(), session.getMaxHeight(),
                    session.isARGB8888(), session.isScaleByShortEdge());
            // The session's lock is held while entries are notified and removed.
            synchronized (session) {
                if (downloadContent == null || !downloadContent.isSucceed()) {
                    Iterator<SessionEntry<ContentImageRequest>> iter = session.getIterator();
                    while (iter.hasNext()) {
                        SessionEntry<ContentImageRequest> entry = iter.next();
                        // A null result becomes a DownloadContent with error code 10001 so every
                        // entry still gets a failure message.
                        entry.downloadContent = (downloadContent != null ? downloadContent : new DownloadContent(10001));
                        notifyMessage(4, entry);
                        session.remove(iter);
                    }
                } else {
                    downloadContent.setContentSource(1);
                    Iterator<SessionEntry<ContentImageRequest>> iter = session.getIterator();
                    while (iter.hasNext()) {
                        SessionEntry<ContentImageRequest> entry = iter.next();
                        // prepareFinalResult adapts the shared result to each request; a null or
                        // failed outcome sends message 4 instead of 3.
                        entry.downloadContent = prepareFinalResult(entry.request, downloadContent);
                        if (entry.downloadContent != null && entry.downloadContent.isSucceed()) {
                            notifyMessage(3, entry);
                        } else {
                            notifyMessage(4, entry);
                        }
                        // Each entry is removed through the iterator right after its message,
                        // leaving the session empty when the loop ends.
                        session.remove(iter);
                    }
                }
            }
        }
    }
}
