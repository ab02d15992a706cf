/*
 * Turns a local file or content uri into a file ready for upload and hands it to a concrete
 * channel. UploadChannel.uploadWithPriority checks the environment, signature, path, uri type and
 * existence, then calls prepareUploadSource, passes the prepared file to doUpload and deletes it
 * afterwards when it is a temporary copy. prepareUploadSource either sends the source unchanged
 * (priority 2, or priority 1 for a GIF) or decodes a scaled, upright bitmap through
 * decodeScaledBitmap and recompresses it to JPEG in the upload folder. If that JPEG comes out
 * bigger than a JPEG source, a copy of the source is sent instead. fillImageMetadata and then
 * writeExifMetadata copy size, location and format facts into the shared UploadResult and into the
 * output file's EXIF, with several result fields holding values unrelated to their names.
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
import com.dianping.imagemanager.imagedecode.FileDecoder;
import com.dianping.imagemanager.imagedecode.ImageDecoder;
import com.dianping.imagemanager.imagedecode.UriDecoder;
import com.dianping.imagemanager.utils.ExifWriter;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.ImageTypeHelper.ImageType;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.MiscUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.MediaUtils;
import com.dianping.util.exception.ExceptionUtils;

import java.io.Closeable;
import java.io.File;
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

public abstract class PhotoPreprocessor {

    /**
     * Pairs the uri of a file to upload with its File, which is set only for file-type uris, and a
     * temporary flag that tells uploadWithPriority whether to delete the file once doUpload
     * returns.
     */
    public static class PreparedSource {
        ImageUri uri;
        File file;
        boolean temporary;

        public PreparedSource(String source) {
            uri = new ImageUri(source);
            if (uri.getType() == ImageUri.Type.FILE) {
                file = new File(uri.getOriginalUri());
            }
        }

        public File getFile() {
            return file;
        }

        /**
         * Deletes the resolved file if there is one; the boolean result of delete is ignored.
         */
        void deleteFile() {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * SimpleDateFormat is not thread safe, so this shared instance is only used inside a
     * synchronized block on itself.
     */
    private final static DateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);


    /**
     * Base for upload channels: subclasses supply the signature check and the actual transfer,
     * while this class runs the checks and preprocessing and reports each failure through both the
     * listener and the result.
     */
    public static abstract class UploadChannel {
        protected String sourcePath;
        protected String sourceName;
        protected int maxWidth;
        protected int maxHeight;
        protected boolean skipMetadata;
        protected UploadListener listener;

        /**
         * Called with the prepared file only after every check has passed; it runs on the calling
         * thread, and the result's photoKey is logged after it returns.
         */
        protected abstract void doUpload(File file, UploadResult result);

        /**
         * Checked before any file work; false fails the upload with code -6000.
         */
        protected abstract boolean hasValidSignature();

        protected long startTime;    //channel开始前置处理的时间
        protected long uploadStartTime;    //上传开始的时间
        protected long transferStartTime;  //开始传输文件的时间

        /**
         * Size limits start at the global upload limits and can be changed with setMaxSize before
         * uploading.
         */
        public UploadChannel(String path, String sourceName, UploadListener listener) {
            sourcePath = path;
            this.listener = listener;
            this.sourceName = buildSourceName(sourceName);
            maxWidth = IMUploadEnvironment.getInstance().globalMaxUploadWidth;
            maxHeight = IMUploadEnvironment.getInstance().globalMaxUploadHeight;
        }

        /**
         * Non-positive values make decodeScaledBitmap return null, so any upload that is
         * recompressed then fails with -6003.
         */
        public void setMaxSize(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        /**
         * When true, prepareUploadSource skips writeExifMetadata, so the output file gets no
         * rewritten EXIF or JSON user comment.
         */
        public void setSkipMetadata(boolean skip) {
            skipMetadata = skip;
        }

        /**
         * Null or empty becomes unknown, names starting with http pass unchanged, and anything
         * else is prefixed; for example camera becomes com.native.camera.
         */
        private String buildSourceName(String sourceName) {
            if (TextUtils.isEmpty(sourceName)) {
                return "unknown";
            } else if (sourceName.startsWith("http")){
                return sourceName;
            } else {
                return "com.native." + sourceName;
            }
        }

        /**
         * 压缩
         * 开始上传
         */
        public UploadResult upload() {
            // Priority 0 never takes the skip-compression branch, so the image is always decoded
            // and recompressed.
            return uploadWithPriority(0);
        }

        /**
         * type is the priority: 2 sends the source unchanged, 1 does so only for GIFs, and any
         * other value recompresses. Must run off the main thread. Each check below fails fast, and
         * reportFailure stores its negative code and message in the result.
         */
        public UploadResult uploadWithPriority(int type) {
            startTime = System.currentTimeMillis();
            MiscUtils.checkNotOnMainThread();

            UploadResult result = new UploadResult();
            // The priority is recorded in result.fileSize.
            result.fileSize = type;

            if (!IMUploadEnvironment.getInstance().inited) {
                reportFailure(result, -6001,
                        "upload environment is not inited yet. Please init environment with" +
                                " ImageManagerInitHelper or IMUploaderEnvironment.ensureInit(context)" +
                                " before uploading.");
                return result; // 失败
            }

            if (!hasValidSignature()) {
                reportFailure(result, -6000,
                        "can't get a valid signature");
                return result;
            }

            result.errorMessage = sourcePath; // 多借用一个字段，存储本地的存储路径

            // The path is stored before this check, so even a failed result still carries it in
            // errorMessage.
            if (TextUtils.isEmpty(sourcePath)) {
                reportFailure(result, -6002,
                        "illegal path = " + sourcePath);
                return result;
            }

            // ImageUri classifies the path; only FILE and CONTENT types get past the next check.
            result.imageUri = new ImageUri(sourcePath);

            if (result.imageUri.getType() != ImageUri.Type.FILE
                    && result.imageUri.getType() != ImageUri.Type.CONTENT) {
                reportFailure(result, -6004,
                        "not supported uri= " + result.imageUri);
                return result;
            }

            if (!MediaUtils.isMediaExist(result.imageUri)) {
                reportFailure(result, -6005,
                        "file is not exist! uri= " + result.imageUri);
                return result;
            }

            try {
                // A null source, a null file or a file that does not exist all count as -6003.
                PreparedSource preparedSrc = prepareUploadSource(result, type, maxWidth, maxHeight, skipMetadata);
                if (preparedSrc == null || preparedSrc.getFile() == null || !preparedSrc.getFile().exists()) {
                    reportFailure(result, -6003, "prepareUploadSource failed");
                    return result;
                }

                String path = sourcePath;
                String name = getClass().getSimpleName();
                String threadName = Thread.currentThread().getName();
                ImageLogger.logInfo(PhotoPreprocessor.class, "uploadPhotoDebug", "start upload a photo " + path + " use channel " + name + " " + threadName);
                uploadStartTime = System.currentTimeMillis();
                // The temporary file is removed only after doUpload returns; sources used in place
                // are never deleted.
                doUpload(preparedSrc.getFile(), result);
                if (preparedSrc.temporary) {
                    preparedSrc.deleteFile();
                }
                path = sourcePath;
                name = getClass().getSimpleName();
                String key = result.photoKey;
                threadName = Thread.currentThread().getName();
                ImageLogger.logInfo(PhotoPreprocessor.class, "uploadPhotoDebug", "finish uploading a photo " + path + " use " + name + " photokey=" + key + " " + threadName);
            } catch (Exception e) {
                reportFailure(result, -6009, "exception occurs: " +
                        e.getMessage());
            }
            return result;
        }

        /**
         * Notifies the listener if one is set, then writes the code and message into the result
         * when it is not null, and logs in every case.
         */
        protected void reportFailure(UploadResult result, int errorCode, String msg) {
            if (listener != null) {
                listener.onUploadFailed(errorCode, msg);
            }

            if (result != null) {
                result.retryCount = errorCode;    // 失败时复用这个字段，表示错误码
                result.tag = msg;
            }

            logUploadError(errorCode, msg);
        }

        /**
         * Logs under the concrete subclass, so the error names the channel that failed.
         */
        protected void logUploadError(int errorCode, String msg) {
            ImageLogger.logError(UploadChannel.this.getClass(), "uploadPhotoError", "upload error, " + msg);
        }

    }

    /**
     * 对资源进行处理，主要有以下几个功能：
     * 1. 需要时对图片进行压缩。
     * 2. 图片可以直接上传时，不对本地图片进行压缩处理，将本地源文件直接封装成PreparedSource返回
     * 3. 生成PreparedSource
     * 4. 将图片中的原始信息填充到UploadResult
     */
    public static PreparedSource prepareUploadSource(UploadResult result, int priority, int maxWidth, int maxHeight, boolean skipMetadata) {
        long start = System.currentTimeMillis();
        String path = result.errorMessage; // result的errorMessage字段一开始记录的传入的图片地址

        ImageDecoder decoder;
        ImageType imageType;

        // Content uris are decoded through the resolver and everything else as a file path; the
        // decoder also supplies the type, bounds and EXIF orientation used by the later steps.
        if (result.imageUri.getType() == ImageUri.Type.CONTENT) {
            decoder = new UriDecoder(result.errorMessage);
        } else {
            decoder = new FileDecoder(result.errorMessage);
        }
        imageType = decoder.getImageType();
        result.imageType = imageType;

        // skip compression
        if (priority == 2
                || (priority == 1
                && imageType == ImageType.GIF)) {
            // Skip-compression branch: a content uri is copied to a temporary file because the
            // uploader needs a File, while a file path is used in place and is not marked
            // temporary.
            if (result.imageUri.getType() == ImageUri.Type.CONTENT) {
                try {
                    InputStream inputStream = IMBaseEnvironment.getInstance().contentResolver.openInputStream(Uri.parse(result.errorMessage));
                    File dstFile = copyStreamToFile(inputStream);
                    if (dstFile == null || !dstFile.exists()) {
                        return null;
                    }
                    PreparedSource preparedSource = new PreparedSource(dstFile.getAbsolutePath());
                    preparedSource.temporary = true;
                    // toUpload is true and the sizes are 0, so fillImageMetadata takes dgType and
                    // dgMode from the image's own width and height.
                    fillImageMetadata(result, imageType, decoder, dstFile.getAbsolutePath(), true, 0, 0);
                    return preparedSource;
                } catch (FileNotFoundException e) {
                    // If the provider cannot open the uri, control falls through to the
                    // recompression path below instead of returning.
                    e.printStackTrace();
                }
            } else {
                PreparedSource preparedSource = new PreparedSource(path);
                preparedSource.temporary = false;
                fillImageMetadata(result, imageType, decoder, path, true, 0, 0);
                return preparedSource;
            }
        }
        ImageLogger.logInfo(PhotoPreprocessor.class, "uploadPhotoDebug", "start to process a photo  path=" + path);
        // The bitmap comes back already scaled to the limits and rotated upright.
        Bitmap bitmap = decodeScaledBitmap(decoder, imageType, maxWidth, maxHeight);

        if (bitmap == null) {
            ImageLogger.logError(PhotoPreprocessor.class, "uploadPhotoError", "fail to create bitmap from path");
            return null;
        }

        File outputFile = null; // 上传的file对象只可能是outputFile对象，inputFileCopy用来拷贝需要上传原图的stream对象

        FileOutputStream fos = null;
        try {
            ensureCacheDir();
            // Output goes to the upload folder that ensureCacheDir guarantees, named by the
            // current millisecond time with a jpg suffix.
            outputFile = new File(IMUploadEnvironment.getInstance().uploadRootFolder, System.currentTimeMillis() + ".jpg");	// 生成临时的jpg文件


            try {
                fos = new FileOutputStream(outputFile);
                // Quality above 100 is clamped in the shared environment itself, so the change
                // persists for later uploads.
                if (IMUploadEnvironment.getInstance().globalUploadCompressedQuality > 100) {
                    IMUploadEnvironment.getInstance().globalUploadCompressedQuality = 100;
                }
                boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, IMUploadEnvironment.getInstance().globalUploadCompressedQuality, fos); // 压缩到一个新的jpg文件
                fos.flush();
                if (!success) {
                    ImageLogger.logError(PhotoPreprocessor.class, "uploadPhotoError", "fail to compress bitmap to file");
                    // A failed compress returns null; the finally below still closes the stream.
                    return null;
                }
            } catch (Exception e) {
                // Other write errors are only printed; a missing or empty output is caught by the
                // validity check further down.
                e.printStackTrace();
            }
        } finally {
            closeQuietly(fos);
        }


        //sendLog 图片压缩比例
        InputStream inputStream = null;
        boolean toUpload;
        long resourcePicSize = 0;

            // The source size feeds the ratio stat, the larger-than check and the picSize field.
            // For content uris the size comes from the file descriptor, with available() as the
            // fallback when the provider reports no size. The stream stays open and unread for
            // the copy below.
            try {
                if (result.imageUri.getType() == ImageUri.Type.CONTENT) {
                    inputStream = IMBaseEnvironment.getInstance().contentResolver.openInputStream(Uri.parse(result.errorMessage));
                    resourcePicSize = inputStream.available();
                    ParcelFileDescriptor sizePfd = IMBaseEnvironment.getInstance().contentResolver.openFileDescriptor(Uri.parse(result.errorMessage), "r");
                    if (sizePfd != null) {
                        if (sizePfd.getStatSize() > 0) {
                            resourcePicSize = sizePfd.getStatSize();
                        }
                        closeQuietly(sizePfd);
                    }
                } else {
                    File file = new File(path);
                    inputStream = new FileInputStream(file);
                    resourcePicSize = file.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long outputFileLength = outputFile.length();
            if (resourcePicSize > 0) {
                // Ratio in tenths, rounded up: a 1,000,000-byte source and a 450,000-byte output
                // give 4,500,000 / 1,000,000 = 4.5, rounded to 5 and reported as 50, with the
                // value capped at 210.
                int ratio = (int) Math.ceil(outputFileLength * 10 / (double) (resourcePicSize));
                MonitorUtils.monitor("picsizeratioaftercompressed", Math.min(21, ratio) * 10, (int) resourcePicSize, (int) outputFileLength, (int) (System.currentTimeMillis() - start));
            }

        /* 如果bitmap转jpeg的结果比原图还大 且原图也是jpg的话，就用原图上传出去 */
        if (outputFileLength > resourcePicSize && imageType == ImageType.JPEG) {
            // A recompressed JPEG larger than its source is replaced by a copy of the still unread
            // source stream, and toUpload turns true so the metadata describes the original. If
            // the stream never opened, the size stays 0, the copy of a null stream fails and the
            // compressed file is kept.
            File inputFileCopy = copyStreamToFile(inputStream);
            if (inputFileCopy == null || !inputFileCopy.exists()) {
                toUpload = false;
            } else {
                toUpload = true;
                outputFile.delete(); // 删除outputFile，上传inputFileCopy
                outputFile = inputFileCopy;
            }
        } else {
            // The stream was only needed for the copy, so it is closed here; on the other path
            // copyStreamToFile closes it.
            closeQuietly(inputStream);
            toUpload = false;
        }

        // Catches a compress that threw before writing anything as well as an empty output.
        if (outputFile == null || !outputFile.exists() || outputFile.length() == 0) {
            ImageLogger.logError(PhotoPreprocessor.class, "uploadPhotoError", "outputFile is not valid. "
                    + (outputFile == null ? "null file" : "length=" + outputFile.length()));
            return null;
        }

        // On the recompressed path the scaled bitmap's size becomes dgType and dgMode; on the
        // original-JPEG path fillImageMetadata uses the source's own size.
        fillImageMetadata(result, imageType, decoder, outputFile.getAbsolutePath(), toUpload, bitmap.getWidth(), bitmap.getHeight());
        if (!skipMetadata) {
            // deleteOrientation is true only for the recompressed file, whose pixels
            // decodeScaledBitmap has already rotated.
            writeExifMetadata(result, imageType, resourcePicSize, outputFile.getAbsolutePath(), !toUpload);
        }

        path = outputFile.getPath();
        outputFileLength = outputFile.length();
        ImageLogger.logInfo(PhotoPreprocessor.class, "uploadPhotoDebug", "finish processing a photo  path=" + path + " length=" + outputFileLength);

        // Both possible outputs are files in the upload folder, so the source is always marked
        // temporary here.
        PreparedSource source = new PreparedSource(outputFile.getAbsolutePath());
        source.temporary = true;
        return source;
    }

    /**
     * prepareUploadSource中需要在上传前操作的OPT
     */
    public static void fillImageMetadata(UploadResult mResult, ImageType imageType, ImageDecoder imageDecoder,
                                         String path, boolean toUpload, int dgType, int dgMode) {
        // uploaded records whether the file being sent holds the unmodified source bytes.
        mResult.uploaded = toUpload;
        try {
            File file = new File(path);
            // uploadTime holds the byte size of the file being sent, or 0 if that file does not
            // exist.
            mResult.uploadTime = file.length();

            int exifWidth = 0;
            int exifHeight = 0;
            String sofeWareName = null;
            // EXIF is always read from the source in errorMessage rather than from path, so the
            // width, height, software tag and location describe the original image.
            if (imageType.isExifSupported()) {
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    ExifInterface exif = null;
                    // Below Android N a content source gets no EXIF, because ExifInterface can
                    // only read a file descriptor from N on, which leaves the size to the decoder
                    // bounds.
                    if (mResult.imageUri == null || mResult.imageUri.getType() != ImageUri.Type.CONTENT) {
                        exif = new ExifInterface(mResult.errorMessage);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        parcelFileDescriptor = IMBaseEnvironment.getInstance().contentResolver.openFileDescriptor(Uri.parse(mResult.errorMessage), "r");
                        if (parcelFileDescriptor != null) {
                            exif = new ExifInterface(parcelFileDescriptor.getFileDescriptor());
                        }
                    }
                    if (exif != null) {
                        // Missing tags give -1, which fails the positive check below and falls
                        // back to the decoder bounds.
                        exifWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
                        exifHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
                        sofeWareName = exif.getAttribute(ExifInterface.TAG_SOFTWARE);
                        float[] latLong = new float[2];
                        // Latitude is stored in sourceUrl and longitude in localPath, both as
                        // strings.
                        if (exif.getLatLong(latLong)) {
                            mResult.sourceUrl = String.valueOf(latLong[0]);
                            mResult.localPath = String.valueOf(latLong[1]);
                        }
                    }
                } finally {
                    closeQuietly(parcelFileDescriptor);
                }
            }

            // Bounds come from the source decoder, so the fallback size and the format both
            // describe the original.
            BitmapFactory.Options baseOptions = imageDecoder.decodeBounds();

            if (exifWidth > 0 && exifHeight > 0) {
                mResult.width = exifWidth;
                mResult.height = exifHeight;
            } else {
                // Any orientation other than 0 or 180 swaps the stored sides, so a 4000x3000 image
                // with orientation 90 is reported as 3000 wide and 4000 high.
                int orientation = imageDecoder.getExifOrientation();
                if (orientation == 0 || orientation == 180) {
                    mResult.width = baseOptions.outWidth;
                    mResult.height = baseOptions.outHeight;
                } else {
                    mResult.width = baseOptions.outHeight;
                    mResult.height = baseOptions.outWidth;
                }
            }

            // dgType and dgMode hold the size of the image actually sent: the source size when the
            // original goes up, otherwise the size passed in.
            if (toUpload) {
                mResult.dgType = mResult.width;
                mResult.dgMode = mResult.height;
            } else {
                /* 表示上传了SM图，那么这里填写的是SM图大小 */
                mResult.dgType = dgType;
                mResult.dgMode = dgMode;
            }

            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // format is the file extension that MimeTypeMap maps to the decoder's MIME type, or
            // null if none is known.
            mResult.format = myMime.getExtensionFromMimeType(baseOptions.outMimeType);

            ApplicationInfo applicationinfo = IMUploadEnvironment.getInstance().applicationContext.getApplicationInfo();
            // compressed is true only when the EXIF software tag equals this app's package name;
            // writeExifMetadata reports it as isFromCamera.
            mResult.compressed = !(applicationinfo == null || TextUtils.isEmpty(sofeWareName) || !sofeWareName.equals(applicationinfo.packageName));

        } catch (IOException e) {
            // An IO error leaves the fields filled so far in place and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * prepareUploadSource中需要在上传前操作的OPT
     */
    public static void writeExifMetadata(UploadResult result, ImageType imageType, long origLength, String path, boolean deleteOrientation) {
        // Below Android N a content source cannot give its EXIF, and the whole write is skipped,
        // so no JSON or size tags are added for content uris there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && result.imageUri.getType() == ImageUri.Type.CONTENT) {
            return;
        }
        JSONObject extraInfoObj = new JSONObject();
        ExifInterface srcExif = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        // Source EXIF is opened from the original path or uri in errorMessage; if that fails,
        // srcExif stays null and the JSON and size tags are still written.
        if (imageType.isExifSupported()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && result.imageUri.getType() == ImageUri.Type.CONTENT) {
                    parcelFileDescriptor = IMBaseEnvironment.getInstance().contentResolver.openFileDescriptor(Uri.parse(result.errorMessage), "r");
                    if (parcelFileDescriptor != null) {
                        srcExif = new ExifInterface(parcelFileDescriptor.getFileDescriptor());
                    }
                } else {
                    srcExif = new ExifInterface(result.errorMessage);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            // The JSON gathers facts about the source, with the modification time available only
            // for plain files since a content uri has no File to ask.
            extraInfoObj.put("path", result.errorMessage);
            extraInfoObj.put("picSize", origLength);
            if (result.imageUri.getType() != ImageUri.Type.CONTENT) {
                File file = new File(result.errorMessage);
                String lastModified;
                synchronized (exifDateFormat) {
                    lastModified = exifDateFormat.format(new Date(file.lastModified()));
                }
                extraInfoObj.put("orgFileModifiedDate", lastModified);
            }
            if (srcExif != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String usrComment = srcExif.getAttribute(ExifInterface.TAG_USER_COMMENT);
                if (!TextUtils.isEmpty(usrComment)) {
                    extraInfoObj.put("orgUserComment", usrComment);
                }
            }
            // These read what fillImageMetadata stored, so it must run before this method.
            extraInfoObj.put("orgWidth", result.width);
            extraInfoObj.put("orgHeight", result.height);
            extraInfoObj.put("orgFileTypeExtension", result.format);
            extraInfoObj.put("isFromCamera", result.compressed ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The writer gets the source EXIF, the size of the image sent taken from dgType and
            // dgMode, an empty date and the JSON as user comment.
            ExifWriter exifWriter = new ExifWriter(path);
            exifWriter.setSourceExif(srcExif)
                    .setImageWidth(result.dgType)
                    .setImageLength(result.dgMode)
                    .setAttribute(ExifInterface.TAG_DATETIME, "")
                    .setAttribute(ExifInterface.TAG_USER_COMMENT, extraInfoObj.toString());
            if (deleteOrientation) {
                exifWriter.setOrientation(ExifInterface.ORIENTATION_NORMAL);
            }
            // Write failures are only printed; preparation carries on with the file as it is.
            exifWriter.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The descriptor opened for srcExif is released here on every path, since all write errors
        // above are caught.
        closeQuietly(parcelFileDescriptor);

    }

    /**
     * Decodes the image subsampled by a power of two, scales it to the limits, rotates it upright
     * and flattens alpha onto white. Returns null when a limit is not positive, when five decode
     * attempts all fail or when both resize attempts throw.
     */
    static Bitmap decodeScaledBitmap(ImageDecoder imageDecoder, ImageType type, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        Bitmap bitmap = null;

        float vWidth, vHeight = 0;
        boolean useWidth = true;

        int w, h;
        BitmapFactory.Options options = imageDecoder.decodeBounds();
        int orientation = imageDecoder.getExifOrientation();
        // w and h are the upright sides: a 90 or 270 orientation swaps the stored width and
        // height.
        if (orientation == 0 || orientation == 180) {
            w = options.outWidth;
            h = options.outHeight;
        } else {
            w = options.outHeight;
            h = options.outWidth;
        }

        // Side length that bounds both sides in the fallback resize after the first resize throws.
        int minSize = 1400;
        // Portrait or square images hold width to maxWidth and height to 4096; landscape images
        // hold height to maxHeight and width to 4096.
        useWidth = w <= h;
        // The sample size doubles while halving once more would still leave a side over its limit.
        // Example: a 3000x4000 portrait with maxWidth 1000 gives 3000/2 = 1500 > 1000, so 2, then
        // 3000/4 = 750 stops, so the decode is 1500x2000.
        int sampleSize = 1;
        // 计算采样率：按两倍采样率判断是否已在限制之内
        while (useWidth ? (w / (sampleSize * 2) > maxWidth || h / (sampleSize * 2) > 4096)
                : (h / (sampleSize * 2) > maxHeight || w / (sampleSize * 2) > 4096)) {
            sampleSize *= 2;
        }

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        // Up to five attempts, with the sample size doubled after each; any Throwable,
        // out-of-memory included, just moves to the next, smaller decode.
        for (int retry = 1; bitmap == null; ) {
            try {
                options.inSampleSize = sampleSize;
                bitmap = imageDecoder.decodeBitmap(options);
            } catch (Throwable e) {
                String error = ExceptionUtils.format(e);
                ImageLogger.logInfo(PhotoPreprocessor.class, "uploadPhotoDebug", "error occurs in sampling bitmap, error=" + error);
            } finally {
                sampleSize *= 2;
                retry++;
                if (retry > 5) {
                    break;
                }
            }
        }

        // 取出来的bitmap异常，直接返回null
        if (bitmap == null) {
            return null;
        }

        // vWidth and vHeight are the decoded sides in upright orientation, matching w and h above.
        if (orientation == 0 || orientation == 180) {
            vWidth = bitmap.getWidth();
            vHeight = bitmap.getHeight();
        } else {
            vHeight = bitmap.getWidth();
            vWidth = bitmap.getHeight();
        }

        // 做一次缩放
        try {
            // Continuing the example: scale = min(1000/1500, 4096/2000) = 0.667, so the upright
            // result is 1000x1333.
            float scale = 1f;
            if (useWidth) {
                scale = maxWidth / vWidth;
                scale = Math.min(4096 / vHeight, scale);
            } else {
                scale = 4096 / vWidth;
                scale = Math.min(maxHeight / vHeight, scale);
            }

            Bitmap resizedBitmap = null;

            Matrix matrix = new Matrix();
            // Scale is applied only to shrink, rotation uses the EXIF degrees, and createBitmap
            // runs only when at least one of them applies.
            if (scale < 1) {
                matrix.postScale(scale, scale);
            }
            if (orientation != 0) {
                matrix.postRotate(orientation);
            }

            if (scale < 1 || orientation != 0) {
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same instance, which must not be recycled.
                if (bitmap != resizedBitmap) {
                    bitmap.recycle();
                }
                bitmap = resizedBitmap;
            }
        } catch (Throwable e) {
            // If the first resize throws, it is retried with both sides bounded by minSize; a
            // second failure returns null.
            String error = ExceptionUtils.format(e);
            ImageLogger.logInfo(PhotoPreprocessor.class, "uploadPhotoDebug", "error occurs in resize bitmap, error=" + error);
            // 做第二次缩放
            try {
                float scale = 1f;
                if (useWidth) {
                    scale = minSize / vHeight;
                    scale = Math.min(minSize / vWidth, scale);
                } else {
                    scale = minSize / vWidth;
                    scale = Math.min(minSize / vHeight, scale);
                }

                Bitmap resizedBitmap = null;

                Matrix matrix = new Matrix();
                if (scale < 1) {
                    matrix.postScale(scale, scale);
                }
                if (orientation != 0) {
                    matrix.postRotate(orientation);
                }

                if (scale < 1 || orientation != 0) {
                    resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap != resizedBitmap) {
                        bitmap.recycle();
                    }
                    bitmap = resizedBitmap;
                }
            } catch (Throwable e2) {
                error = ExceptionUtils.format(e2);
                ImageLogger.logInfo(PhotoPreprocessor.class, "uploadPhotoDebug", "error occurs in resize bitmap 2, error=" + error);
            return null;
            }

        }

        if (bitmap != null) {
            // On API 27 an RGBA_F16 bitmap is converted to ARGB_8888, either while flattening
            // alpha or by the copy below.
            boolean needConvertRGBAF16to8888 = Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && bitmap.getConfig() == Bitmap.Config.RGBA_F16;
            // Types with alpha are drawn over a white canvas, so transparent pixels become white
            // in the JPEG, which has no alpha.
            if (null != type && type.hasAlpha()) {
                try {
                    Bitmap resizedBitmap = null;
                    resizedBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                            bitmap.getHeight(), needConvertRGBAF16to8888? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
                    resizedBitmap.eraseColor(Color.WHITE);
                    new Canvas(resizedBitmap).drawBitmap(bitmap, 0, 0, null);
                    bitmap.recycle();
                    bitmap = resizedBitmap;
                } catch (Throwable e) {
                    // create white background failed
                    String error = ExceptionUtils.format(e);
                    ImageLogger.logInfo(PhotoPreprocessor.class, "uploadPhotoDebug", "error occurs in converting transparent pixel, error=" + error);
                }
            }

            // Covers RGBA_F16 bitmaps that skipped the alpha step or whose flattening threw.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && bitmap.getConfig() == Bitmap.Config.RGBA_F16) {
                Bitmap tmpBmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                bitmap.recycle();
                bitmap = tmpBmp;
            }
        }
        return bitmap;
    }

    //复制到一个新的文件中
    static File copyStreamToFile(InputStream fis) {
        // Always closes the given stream; returns null for a null stream, a read or write failure,
        // or an empty copy.
        File ret = null;
        FileOutputStream fos = null;
        File outputFile = null;
        int count;
        try {
            ensureCacheDir();
            outputFile = new File(IMUploadEnvironment.getInstance().uploadRootFolder, System.currentTimeMillis() + ".jpg");
            try {
                fos = new FileOutputStream(outputFile);
                byte[] buffer = new byte[1024];
                while ((count = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
            } catch (Exception e) {
                ImageLogger.logError(PhotoPreprocessor.class, "uploadPhotoError", "copy file failed");
                outputFile = null;
            }
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
        if (outputFile != null && outputFile.exists() && outputFile.length() != 0) {
            ret = outputFile;
        }

        return ret;
    }

    /**
     * Lazily sets the shared upload folder to the app-private upload directory, which getDir
     * creates when it is missing.
     */
    static void ensureCacheDir() {
        if (IMUploadEnvironment.getInstance().uploadRootFolder == null) {
            IMUploadEnvironment.getInstance().uploadRootFolder = IMUploadEnvironment.getInstance().applicationContext.getDir("upload", Context.MODE_PRIVATE);
        }
    }

    /**
     * Close errors are printed and swallowed, so cleanup in finally blocks never throws
     * IOException.
     */
    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
