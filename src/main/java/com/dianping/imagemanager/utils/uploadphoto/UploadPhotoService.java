/*
 * Turns a local image, given as a file path or a content URI, into a file ready for upload and
 * then drives the upload. UploadTask.upload checks the environment, token, path, URI type and
 * existence, then calls prepareUploadSource. That method either passes the source through
 * unchanged (NO_PROCESS, or a GIF under PROCESS_ALLOW_GIF) or decodes, scales and rotates it with
 * createUploadImage and re-encodes it as a JPEG in the upload folder. It falls back to a copy of
 * the original JPEG when re-encoding makes it larger, then fills UploadPhotoInfo via processInfo
 * and rewrites EXIF via processExif. Subclasses supply verifyToken and execUpload, and the
 * IMUploadEnvironment singleton holds the shared folder, quality and size limits.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.imagedecode.DecodeTask;
import com.dianping.imagemanager.imagedecode.FileDecodeTask;
import com.dianping.imagemanager.imagedecode.FileDescriptorDecodeTask;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ExifModifier;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.MediaUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.util.exception.ExceptionUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement only the four-argument uploadPhoto; the shorter overloads funnel into it.
 */
public abstract class UploadPhotoService {

    /**
     * These values are compared against uploadProcess in prepareUploadSource; any value other than
     * NO_PROCESS, and PROCESS_ALLOW_GIF for a non-GIF image, takes the decode and re-encode path.
     */
    public static final int PROCESS_FORCE_TO_STATIC = 0;// 强制将GIF转为静态图
    public static final int PROCESS_ALLOW_GIF = 1;// 允许GIF，将大图片压缩
    public static final int NO_PROCESS = 2;// 不做任何处理

    private static final String TAG = "UploadPhotoService";

    /**
     * SimpleDateFormat is not thread-safe, so processExif formats under a lock on this shared
     * instance; the pattern is the EXIF date layout.
     */
    private static final DateFormat EXIF_TIME_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    private static float[] location = new float[2];

    public UploadPhotoInfo uploadPhoto(String path, String token, String user, UploadPhotoListener listener) {
        return uploadPhoto(path, user, listener);
    }

    /**
     * Defaults the processing mode to PROCESS_FORCE_TO_STATIC, so GIFs are flattened into a static
     * JPEG.
     */
    public UploadPhotoInfo uploadPhoto(String path, String user, UploadPhotoListener listener) {
        return uploadPhoto(path, user, PROCESS_FORCE_TO_STATIC, listener);
    }

    /**
     * 准备将要上传的源文件
     */
    public static UploadFileSource prepareUploadSource(UploadPhotoInfo info, int uploadProcess,
                                                       int maxWidth, int maxHeight, boolean disableExifProcess) {
        // Start time for the timeCost value reported with the compression-ratio monitor below.
        long startTime = System.currentTimeMillis();
        String path = info.originalPath;
        DecodeTask task;
        ImageTypeHelper.ImageType imageType;
        // Content URIs are read through a file-descriptor decode task and plain paths through a
        // file decode task; either way the detected type is recorded in info.originalType before
        // the pass-through decision.
        if (info.imageUri.getType() == ImageUri.Type.CONTENT) {
            task = new FileDescriptorDecodeTask(info.originalPath);
            imageType = task.getImageType();
            info.originalType = imageType;
            // Pass-through branch: the bytes are uploaded as they are, so processInfo gets
            // useOriginalFile true and 0x0 output size, and the original dimensions are used
            // instead.
            if (uploadProcess == NO_PROCESS || (uploadProcess == PROCESS_ALLOW_GIF && imageType == ImageTypeHelper.ImageType.GIF)) {
                try {
                    // A content URI has no File to hand to execUpload, so its bytes are copied
                    // into a private file that is deleted after upload. If opening the stream
                    // throws FileNotFoundException, control falls through to the re-encode path
                    // below.
                    File file = copyFile(IMBaseEnvironment.getInstance().contentResolver.openInputStream(Uri.parse(info.originalPath)));
                    if (file == null || !file.exists()) {
                        return null;
                    }
                    // 直接执行压缩
                    UploadFileSource fileSource = new UploadFileSource(file.getAbsolutePath());
                    fileSource.deleteWhenFinish = true;
                    processInfo(info, imageType, task, file.getAbsolutePath(), true, 0, 0);
                    return fileSource;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A plain path is uploaded in place; deleteWhenFinish stays false so the caller's own
            // file is never removed.
            task = new FileDecodeTask(info.originalPath);
            imageType = task.getImageType();
            info.originalType = imageType;
            if (uploadProcess == NO_PROCESS || (uploadProcess == PROCESS_ALLOW_GIF && imageType == ImageTypeHelper.ImageType.GIF)) {
                // 直接执行压缩
                UploadFileSource fileSource = new UploadFileSource(path);
                fileSource.deleteWhenFinish = false;
                processInfo(info, imageType, task, path, true, 0, 0);
                return fileSource;
            }
        }


        CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug", "start to process a photo  path=" + path);

        // Returns null when maxWidth or maxHeight is not positive or when every decode attempt
        // fails.
        Bitmap bitmap = createUploadImage(task, imageType, maxWidth, maxHeight);
        if (bitmap == null) {
            CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError", "fail to create bitmap from path");
            return null;
        }
        ensureFolderValid();
        File file = new File(IMUploadEnvironment.getInstance().uploadRootFolder, System.currentTimeMillis() + ".jpg");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // The clamp writes back into the shared environment, so later uploads also see 100.
            if (IMUploadEnvironment.getInstance().globalUploadCompressedQuality > 100) {
                IMUploadEnvironment.getInstance().globalUploadCompressedQuality = 100;
            }
            // compress returns false on failure, which ends preparation with null. An exception
            // here is only printed, and the empty or missing file is then rejected by the validity
            // check further down.
            boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, IMUploadEnvironment.getInstance().globalUploadCompressedQuality, os);
            os.flush();
            if (!b) {
                CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError", "fail to compress bitmap to file");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeClose(os);
        }

        // The original is reopened both to measure its size and to keep a stream ready in case the
        // original bytes must be copied instead of the re-encoded file.
        InputStream is = null;
        long originalFileSize = 0;
        try {
            if (info.imageUri.getType() == ImageUri.Type.CONTENT) {
                is = IMBaseEnvironment.getInstance().contentResolver.openInputStream(Uri.parse(info.originalPath));
                // For content URIs the size comes from the file descriptor, with available() as
                // the fallback when the provider reports no size.
                originalFileSize = is.available();
                ParcelFileDescriptor sizePfd = IMBaseEnvironment.getInstance().contentResolver.openFileDescriptor(Uri.parse(info.originalPath), "r");
                if (sizePfd != null) {
                    // getStatSize reports a non-positive value when the provider cannot give a
                    // size, so only a positive value replaces the available() estimate.
                    if (sizePfd.getStatSize() > 0) {
                        originalFileSize = sizePfd.getStatSize();
                    }
                    safeClose(sizePfd);
                }
            } else {
                File originFile = new File(path);
                is = new FileInputStream(originFile);
                // For a plain path the size is simply the file length.
                originalFileSize = originFile.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long outputFileSize = file.length();
        long timeCost = System.currentTimeMillis() - startTime;
        if (originalFileSize > 0) {
            // Output size as a share of the original in tenths, rounded up, capped at 21, then
            // times 10. For example, 700,000 bytes from 2,000,000 gives 3.5, ceil 4, rate 40; an
            // output five times the original gives 50, capped to 21, rate 210.
            int rate = Math.min(21, (int) Math.ceil(outputFileSize * 10.0 / originalFileSize)) * 10;
            MonitorUtils.monitor("picsizeratioaftercompressed", rate, (int) originalFileSize, (int) outputFileSize, (int) timeCost);
        }

        boolean useOriginalFile = false; // 记录上传的是否是原图
        // copyFile consumes and closes the still-open stream. If the original size could not be
        // read it stays 0, so any output counts as larger; a null stream then makes copyFile fail
        // and return null, and the re-encoded file is kept.
        if (outputFileSize > originalFileSize && imageType == ImageTypeHelper.ImageType.JPEG) { // 压缩过度了，那么用原图，需要重新copy一份
            File originalCopiedFile = copyFile(is);
            if (originalCopiedFile != null && originalCopiedFile.exists()) {
                file.delete();
                file = originalCopiedFile;
                useOriginalFile = true;
            } else {
                // 新生成的文件都不合法了，就用原来的压缩文件上传好了
            }
        } else {
            // The stream was not handed to copyFile, so it is closed here.
            safeClose(is);
        }

        // Catches a failed compress write, an exception during writing, or an empty copy.
        if (file == null || !file.exists() || file.length() == 0) {
            CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError", "outputFile is not valid. " + (file == null ? "null file" : "length=" + file.length()));
            return null;
        }
        // The bitmap's dimensions are the re-encoded size; processInfo ignores them when the
        // original copy is uploaded.
        processInfo(info, imageType, task, file.getAbsolutePath(), useOriginalFile, bitmap.getWidth(), bitmap.getHeight());
        if (!disableExifProcess) {
            // needZeroOrientation is true only for the re-encoded file, whose pixels
            // createUploadImage already rotated; an original copy keeps its orientation tag.
            processExif(info, imageType, originalFileSize, file.getAbsolutePath(), !useOriginalFile);
        }
        CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug", "finish processing a photo  path=" + file.getPath() + " length=" + file.length());

        // Both outputs of this path live in the private upload folder, so they are deleted after
        // upload.
        UploadFileSource fileSource = new UploadFileSource(file.getAbsolutePath());
        fileSource.deleteWhenFinish = true;
        return fileSource;
    }

    /**
     * Fills the info fields from the source image. Original dimensions come first from the EXIF
     * width and length tags, falling back to a bounds decode, and the output dimensions depend on
     * useOriginalFile.
     */
    public static void processInfo(UploadPhotoInfo info, ImageTypeHelper.ImageType imageType, DecodeTask task
                            , String resultPath, boolean useOriginalFile, int outputWidth, int outputHeight) {
        info.uploadWithOriginalFile = useOriginalFile;
        try {
            info.fileSize = new File(resultPath).length();

            int orgWidth = 0;
            int orgHeight = 0;
            String software  = null;
            // Content URIs are only read for EXIF on API 24 and above, where the platform
            // ExifInterface accepts an InputStream.
            if (imageType.isExifSupported() && (info.imageUri.getType() != ImageUri.Type.CONTENT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                InputStream exifStream = null;
                try {
                    ExifInterface oldExif;
                    if (info.imageUri.getType() == ImageUri.Type.CONTENT) {
                        exifStream = IMBaseEnvironment.getInstance().contentResolver.openInputStream(Uri.parse(info.originalPath));
                        oldExif = new ExifInterface(exifStream);
                    } else {
                        oldExif = new ExifInterface(info.originalPath);
                    }
                    // The -1 default for a missing tag makes the check below fall back to the
                    // bounds decode.
                    orgWidth = oldExif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
                    orgHeight = oldExif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
                    software = oldExif.getAttribute(ExifInterface.TAG_SOFTWARE);
                    float[] latLong = new float[2];
                    if (oldExif.getLatLong(latLong)) {
                        info.latitude = String.valueOf(latLong[0]);
                        info.longitude = String.valueOf(latLong[1]);
                    }
                } finally {
                    safeClose(exifStream);
                }
            }
            BitmapFactory.Options optionsJustDecodeBounds = task.getOptionsForJustDecodeBounds();
            if (orgWidth <= 0 || orgHeight <= 0) {
                // For any degree other than 0 or 180 the bounds are swapped to give the upright
                // size. For example, a 4000x3000 bounds result tagged 90 gives orgWidth 3000 and
                // orgHeight 4000.
                int degree = task.readPictureDegree();
                switch (degree) {
                    case 0:
                    case 180:
                        orgWidth = optionsJustDecodeBounds.outWidth;
                        orgHeight = optionsJustDecodeBounds.outHeight;
                        break;
                    default:
                        orgWidth = optionsJustDecodeBounds.outHeight;
                        orgHeight = optionsJustDecodeBounds.outWidth;
                        break;
                }
            }
            info.originalWidth = orgWidth;
            info.originalHeight = orgHeight;
            // The original file, whether passed through or copied back in, keeps its original
            // size; otherwise the caller's decoded size is recorded.
            if (useOriginalFile) {
                info.width = orgWidth;
                info.height = orgHeight;
            } else {
                info.width = outputWidth;
                info.height = outputHeight;
            }
            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            // The extension is derived from the MIME type found by the bounds decode, not from the
            // path, so it describes the source rather than the uploaded file.
            String orgFileTypeExtension = mtm.getExtensionFromMimeType(optionsJustDecodeBounds.outMimeType);
            info.fileTypeExtension = orgFileTypeExtension;
            boolean isFromAppCamera;
            // 判断图片是否是app内的照相机拍摄的
            Context context = IMUploadEnvironment.getInstance().applicationContext;
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // isFromAppCamera is true only when the EXIF Software tag exactly matches this app's
            // package name; with no tag or no EXIF it is false.
            if (applicationInfo != null && !TextUtils.isEmpty(software) && software.equals(applicationInfo.packageName)) {
                isFromAppCamera = true;
            } else {
                isFromAppCamera = false;
            }
            info.isFromAppCamera = isFromAppCamera;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites EXIF in the output file: it copies the source tags, sets width and length from
     * info, clears DateTime, stores a JSON user comment and can reset orientation. Because it
     * reads info.originalWidth, fileTypeExtension and isFromAppCamera, it must run after
     * processInfo.
     */
    public static void processExif(UploadPhotoInfo info, ImageTypeHelper.ImageType imageType, long orgFileSize, String resultPath, boolean needZeroOrientation) {
        // On older APIs the platform ExifInterface cannot open a content URI, so content sources
        // get no EXIF rewrite at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && info.imageUri.getType() == ImageUri.Type.CONTENT) {
            return;
        }
        JSONObject userCommentJson = new JSONObject();
        // EXIF
        ExifInterface oldExif = null;
        ParcelFileDescriptor pfd = null;
        if (imageType.isExifSupported()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && info.imageUri.getType() == ImageUri.Type.CONTENT) {
                    pfd = IMBaseEnvironment.getInstance().contentResolver.openFileDescriptor(Uri.parse(info.originalPath), "r");
                    if (pfd != null) {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        // The descriptor stays open in pfd until the end of this method.
                        oldExif = new ExifInterface(fd);
                    }
                } else {
                    oldExif = new ExifInterface(info.originalPath);
                }
            } catch (IOException e) {
                // 源文件读不出EXIF时不中断处理
                e.printStackTrace();
            }
        }
        // UserComment
        try {
            // The JSON records where the upload came from and how large it was before processing.
            userCommentJson.put("path", info.originalPath);
            userCommentJson.put("picSize", orgFileSize);
            File originalFile;
            // Only plain paths have a File with a modification time; content URIs leave the key
            // out.
            if (info.imageUri.getType() != ImageUri.Type.CONTENT) {
                originalFile = new File(info.originalPath);
                synchronized (EXIF_TIME_FORMAT) {
                    userCommentJson.put("orgFileModifiedDate", EXIF_TIME_FORMAT.format(new Date(originalFile.lastModified())));
                }
            }
            if (oldExif != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API 24以上才支持
                // The source's own user comment is nested in the JSON because the tag is
                // overwritten below.
                String oldUserComment = oldExif.getAttribute(ExifInterface.TAG_USER_COMMENT);
                if (!TextUtils.isEmpty(oldUserComment)) {
                    userCommentJson.put("orgUserComment", oldUserComment);
                }
            }
            userCommentJson.put("orgWidth", info.originalWidth);
            userCommentJson.put("orgHeight", info.originalHeight);
            userCommentJson.put("orgFileTypeExtension", info.fileTypeExtension);
            userCommentJson.put("isFromCamera", info.isFromAppCamera ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            ExifModifier modifier = new ExifModifier(resultPath);
            // oldExif is null when the type has no EXIF support or reading failed.
            modifier.copyFrom(oldExif)
                    .setWidth(info.width)
                    .setLength(info.height)
                    .setExifAttribute(ExifInterface.TAG_DATETIME, "")
                    .setExifAttribute(ExifInterface.TAG_USER_COMMENT, userCommentJson.toString());
            if (needZeroOrientation) {
                modifier.setOrientation(ExifInterface.ORIENTATION_NORMAL);
            }
            modifier.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        safeClose(pfd);
    }

    /**
     * Decodes with a power-of-two sample size, scales and rotates to the limits with a matrix,
     * flattens transparency onto white, and returns an ARGB_8888 bitmap on API 27 when the decode
     * produced RGBA_F16.
     */
    static Bitmap createUploadImage(DecodeTask task, ImageTypeHelper.ImageType type, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options opt = task.getOptionsForJustDecodeBounds();
        int realWidth, realHeight;
        int degree = task.readPictureDegree();
        switch (degree) {
            case 0:
            case 180:
                realWidth = opt.outWidth;
                realHeight = opt.outHeight;
                break;
            default:
                realWidth = opt.outHeight;
                realHeight = opt.outWidth;
                break;
        }

        // True when the upright width is at most the height, squares included; then maxWidth
        // limits the width and 4096 limits the height, otherwise maxHeight limits the height and
        // 4096 the width.
        boolean isLandscape = realWidth <= realHeight;

        // Doubles the sample size while half the current sampled size would still exceed a limit,
        // so the decode stays at or above the target and the matrix scales it down exactly.
        // Example: 4000x6000 with maxWidth 1000: at 1, 2000 exceeds 1000, so 2; at 2, 1000 and
        // 1500 fit, so it decodes 2000x3000.
        int originalDecodeSampledSize = 1;
        while (true) {
            int scaledSampledRealWidth = realWidth / originalDecodeSampledSize / 2;
            int scaledSampledRealHeight = realHeight / originalDecodeSampledSize / 2;
            boolean needScale = isLandscape ?
                    scaledSampledRealWidth > maxWidth || scaledSampledRealHeight > 4096 :
                    scaledSampledRealHeight > maxHeight || scaledSampledRealWidth > 4096;
            if (needScale) {
                originalDecodeSampledSize *= 2;
            } else {
                break;
            }
        }
        int decodeSampledSize = originalDecodeSampledSize;

        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        opt.inJustDecodeBounds = false;

        // Up to five decode attempts; a null result or any Throwable, such as an OutOfMemoryError,
        // doubles the sample size. Starting at 2, this tries 2, 4, 8, 16 and 32.
        for (int i = 1; i <= 5; i++) {
            try {
                // 防止内存溢出
                opt.inSampleSize = decodeSampledSize;
                bitmap = task.decodeBitmap(opt);
                if (bitmap == null) {
                    decodeSampledSize *= 2;
                } else {
                    break;
                }
            } catch (Throwable ex) {
                String errorString = ExceptionUtil.throwable2string(ex);
                CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug", "error occurs in sampling bitmap, error=" + errorString);
                decodeSampledSize *= 2;
            }
        }
        if (bitmap == null) {
            return null;
        }
        int originalBitmapWidth;
        int originalBitmapHeight;
        // The decoded size is taken in upright orientation so it can be compared with the limits.
        switch (degree) {
            case 0:
            case 180:
                originalBitmapWidth = bitmap.getWidth();
                originalBitmapHeight = bitmap.getHeight();
                break;
            default:
                originalBitmapWidth = bitmap.getHeight();
                originalBitmapHeight = bitmap.getWidth();
                break;
        }

        float widthMaxFloat, heightMaxFloat;
        if (isLandscape) {
            // 方图或者横向图片
            widthMaxFloat = maxWidth;// 由于是横向图片，所以以宽度为准
            heightMaxFloat = 4096;
        } else {
            // 竖向图片
            widthMaxFloat = 4096;
            heightMaxFloat = maxHeight;// 由于是竖向图片，所以以高度为准
        }
        try {
            // 处理有可能OOM和Canvas: trying to draw too large两种异常
            float widthScale = widthMaxFloat / originalBitmapWidth;
            float heightScale = heightMaxFloat / originalBitmapHeight;
            float matrixScale = Math.min(widthScale, heightScale);

            Matrix matrix = new Matrix();
            // 缩放
            if (matrixScale < 1)
                matrix.postScale(matrixScale, matrixScale);
            // 旋转
            if (degree != 0) {
                matrix.postRotate(degree);
            }
            if (matrixScale < 1 || degree != 0) {
                Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can hand back the same instance, so the source is recycled only
                // when a new bitmap was made.
                if (tempBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = tempBitmap;
                }
            }
        } catch (Throwable ex) {

            String errorString = ExceptionUtil.throwable2string(ex);
            CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug", "error occurs in resize bitmap, error=" + errorString);
            // Second try after a failure: fit both sides into 1400 pixels. If that also fails,
            // null is returned.
            float widthScale = 1400f / originalBitmapWidth;
            float heightScale = 1400f / originalBitmapHeight;
            float matrixScale = Math.min(widthScale, heightScale);

            Matrix matrix = new Matrix();
            // 缩放
            if (matrixScale < 1)
                matrix.postScale(matrixScale, matrixScale);
            // 旋转
            if (degree != 0) {
                matrix.postRotate(degree);
            }
            try {
                if (matrixScale < 1 || degree != 0) {
                    Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (tempBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = tempBitmap;
                    }
                }
            } catch (Throwable ex2) {
                errorString = ExceptionUtil.throwable2string(ex2);
                CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug", "error occurs in resize bitmap 2, error=" + errorString);
                bitmap = null;
            }
        }

        if (bitmap == null) {
            return null;
        }
        // API 27 上 RGBA_F16 的 bitmap 需要强转成ARGB8888
        boolean needConfig = Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && bitmap.getConfig() == Bitmap.Config.RGBA_F16;
        // JPEG has no alpha, so transparent pixels are drawn over white; if this fails the bitmap
        // is kept unflattened.
        if (type != null && type.hasAlpha()) {
            // 透明图片进行白色填充
            try {
                Bitmap erasedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), needConfig ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
                erasedBitmap.eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(erasedBitmap);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle();
                bitmap = erasedBitmap;
            } catch (Throwable ex) {
                String errorString = ExceptionUtil.throwable2string(ex);
                CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug", "error occurs in converting transparent pixel, error=" + errorString);
            }
        }

        // Covers images that skipped the alpha step but are still RGBA_F16 on API 27.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && bitmap.getConfig() == Bitmap.Config.RGBA_F16) {
            Bitmap currentBitmap = bitmap;
            bitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
            currentBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Copies the whole stream into a new timestamped .jpg in the upload folder and always closes
     * the stream, so callers must not reuse it. It returns null on a read or write error or an
     * empty result.
     */
    static File copyFile(InputStream is) {
        ensureFolderValid();
        File file = new File(IMUploadEnvironment.getInstance().uploadRootFolder, System.currentTimeMillis() + ".jpg");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();
        } catch (Exception e) {
            CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError", "copy file failed");
            file = null;
        } finally {
            safeClose(is);
            safeClose(os);
        }

        if (file == null || !file.exists() || file.length() == 0) {
            return null;
        }
        return file;
    }

    /**
     * Lazily falls back to the app-private "upload" directory when no folder was configured.
     */
    static void ensureFolderValid () {
        if (IMUploadEnvironment.getInstance().uploadRootFolder == null) {
            IMUploadEnvironment.getInstance().uploadRootFolder = IMUploadEnvironment.getInstance().applicationContext.getDir("upload", Context.MODE_PRIVATE);
        }
    }

    /**
     * Accepts null and only prints an IOException, so it can sit in finally blocks and after
     * optional opens.
     */
    static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract UploadPhotoInfo uploadPhoto(String path, String user, int uploadProcess, UploadPhotoListener listener);

    /**
     * Only FILE-type paths get a sourceFile; for anything else it stays null, which upload()
     * treats as a preparation failure.
     */
    public static class UploadFileSource {
        File sourceFile;
        ImageUri imageUri;
        boolean deleteWhenFinish;

        public UploadFileSource(String path) {
            imageUri = new ImageUri(path);
            if (imageUri.getType() == ImageUri.Type.FILE) {
                sourceFile = new File(imageUri.getOriginalUri());
            }
        }

        public File getSourceFile() {
            return sourceFile;
        }

        void deleteFile() {
            if (sourceFile != null) {
                sourceFile.delete();
            }
        }
    }

    /**
     * Upload flow for one image: upload() validates, prepares the file, calls execUpload and
     * deletes a temporary source. Failures are reported through notifyError and in the returned
     * info, not thrown.
     */
    public static abstract class UploadTask {

        /**
         * Stored in info.errorCode and passed to the listener by notifyError.
         */
        protected static final int ERROR_CODE_INVALID_SIGNATURE = -6000;
        protected static final int ERROR_CODE_ENVIRONMENT_NOT_INIT = -6001;
        protected static final int ERROR_CODE_ILLEGAL_PATH = -6002;
        protected static final int ERROR_CODE_PRE_PROCESS_FAIL = -6003;
        protected static final int ERROR_CODE_NOT_SUPPORTED_URI = -6004;
        protected static final int ERROR_CODE_FILE_NOT_EXIST = -6005;
        protected static final int ERROR_CODE_UNKNOWN_ERROR = -6009;

        protected String path;
        protected String user;
        protected boolean disableExifProcess;
        protected UploadPhotoListener listener;
        protected int maxWidth;
        protected int maxHeight;

        protected long processStartTime;
        protected long uploadStartTime;

        public UploadTask(String path, String user, UploadPhotoListener listener) {
            this.path = path;
            this.listener = listener;
            this.user = getUser(user);

            // Limits are copied from the environment at construction; setMaxSize must be called
            // before upload to change them.
            this.maxWidth = IMUploadEnvironment.getInstance().globalMaxUploadWidth;
            this.maxHeight = IMUploadEnvironment.getInstance().globalMaxUploadHeight;
        }

        public void setMaxSize(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        public void disableExifProcess(boolean disable) {
            disableExifProcess = disable;
        }

        /**
         * Examples: empty or null gives "unknown", "feed" gives "com.native.feed", and a value
         * starting with "http" is kept as it is.
         */
        private String getUser(String user) {
            String newUser = user;
            if (TextUtils.isEmpty(user)) {
                newUser = "unknown";
            } else if (!user.startsWith("http")) {
                newUser = "com.native." + user;
            }
            return newUser;
        }

        public UploadPhotoInfo upload() {
            return upload(UploadPhotoService.PROCESS_FORCE_TO_STATIC);
        }

        /**
         * Checks run in a fixed order and stop at the first failure: environment, token, path, URI
         * type, existence, then preparation.
         */
        public UploadPhotoInfo upload(int uploadProcess) {
            processStartTime = System.currentTimeMillis();
            // Decoding, file writing and the upload block, so this must run off the main thread.
            ImageManagerUtils.assertNotMainThread();
            UploadPhotoInfo info = new UploadPhotoInfo();
            info.uploadProcessOption = uploadProcess;
            if (!IMUploadEnvironment.getInstance().inited) {
                notifyError(info, ERROR_CODE_ENVIRONMENT_NOT_INIT, "upload environment is not inited yet. " +
                        "Please init environment with ImageManagerInitHelper or IMUploaderEnvironment.ensureInit(context) before uploading.");
                return info;
            }

            if (!verifyToken()) {
                notifyError(info, ERROR_CODE_INVALID_SIGNATURE, "can't get a valid signature");
                return info;
            }
            // Set only after the environment and token checks, so those errors return info without
            // originalPath.
            info.originalPath = path;
            if (TextUtils.isEmpty(path)) {
                notifyError(info, ERROR_CODE_ILLEGAL_PATH, "illegal path = " + path);
                return info;
            }
            info.imageUri = new ImageUri(path);
            if (info.imageUri.getType() != ImageUri.Type.FILE && info.imageUri.getType() != ImageUri.Type.CONTENT) {
                notifyError(info, ERROR_CODE_NOT_SUPPORTED_URI, "not supported uri= " + info.imageUri);
                return info;
            }
            // Existence is checked before preparation so a missing file gets its own error code
            // rather than PRE_PROCESS_FAIL.
            if (!MediaUtils.isMediaExist(info.imageUri)) {
                notifyError(info, ERROR_CODE_FILE_NOT_EXIST, "file is not exist! uri= " + info.imageUri);
                return info;
            }

            try {
                UploadFileSource fileSource = UploadPhotoService.prepareUploadSource(info, uploadProcess, maxWidth, maxHeight, disableExifProcess);
                if (fileSource == null || fileSource.getSourceFile() == null || !fileSource.getSourceFile().exists()) {
                    notifyError(info, ERROR_CODE_PRE_PROCESS_FAIL, "prepareUploadSource failed");
                    return info;
                }
                CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug", "start upload a photo " + path + " use channel " + getClass().getSimpleName() + " " + Thread.currentThread().getName());
                uploadStartTime = System.currentTimeMillis();
                execUpload(fileSource.getSourceFile(), info);
                // Only copies and re-encoded files are deleted; a passed-through plain path is
                // kept.
                if (fileSource.deleteWhenFinish) {
                    fileSource.deleteFile();
                }
                CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug", "finish uploading a photo " + path + " use " + getClass().getSimpleName() + " photokey=" + info.photoKey + " " + Thread.currentThread().getName());
            } catch (Exception e) {
                notifyError(info, ERROR_CODE_UNKNOWN_ERROR, "exception occurs: " + e.getMessage());
            }
            return info;
        }

        /**
         * Notifies the listener, records the code and message on info when given, then calls the
         * onErrorNotify hook.
         */
        protected void notifyError (UploadPhotoInfo info, int errorCode, String errorMessage) {
            if (listener != null) {
                listener.onUploadFailed(errorCode, errorMessage);
            }
            if (info != null) {
                info.errorCode = errorCode;
                info.errorMsg = errorMessage;
            }
            onErrorNotify(errorCode, errorMessage);
        }

        /**
         * Default hook only logs; subclasses can override it to react to errors.
         */
        protected void onErrorNotify(int errorCode, String errorMessage) {
            CodeLogUtils.e(getClass(), "uploadPhotoError", "upload error, " + errorMessage);
        }

        /**
         * Returning false ends upload with ERROR_CODE_INVALID_SIGNATURE before the path is even
         * examined.
         */
        protected abstract boolean verifyToken();
        protected abstract void execUpload(File file, UploadPhotoInfo info);
    }
}
