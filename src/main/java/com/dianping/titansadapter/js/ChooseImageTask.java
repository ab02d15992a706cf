/*
 * Converts chosen image paths into TTImageInfo entries off the calling thread and delivers the
 * filled TTChooseImage to the callback. startProcessing runs processImages and then deliverResult
 * inside one Runnable on IoThreadManager; doInBackground and onPostExecute offer the same route
 * through AsyncTask. For each path it may compress the image, then builds a localId, either a
 * base64 data URL or an id from FileUtils2.LocalIdBuilder, and reads EXIF rotation and GPS.
 * Failures inside the loop are caught and recorded in errorMsg, and the TTChooseImage is still
 * delivered.
 */
package com.dianping.titansadapter.js;

import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.dianping.titans.js.TitansCallback;
import com.dianping.titans.utils.FileUtils2;
import com.dianping.titansmodel.TTChooseImage;
import com.dianping.titansmodel.TTImageInfo;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.IoThreadManager;
import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.sankuai.meituan.android.knb.util.UrlFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class ChooseImageTask extends AsyncTask<Object, Object, TTChooseImage> {

    final TitansCallback<TTChooseImage> callback;
    final TTChooseImage image;

    static {
        PaladinResources.record("db993cb916bedc9bbd133dd70d960328");
    }

    ChooseImageTask(TitansCallback<TTChooseImage> callback, TTChooseImage image) {
        this.callback = callback;
        this.image = image;
    }

    /**
     * processImages and the callback run in the same Runnable, so the callback is invoked on the
     * thread the Runnable runs on.
     */
    public void startProcessing(final ChooseImageTask.ChooseImageParams... params) {
        IoThreadManager.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                deliverResult(processImages(params));
            }
        });
    }

    /**
     * Only params[0] is read and any further entries are ignored; for null or empty params the
     * image is returned unchanged.
     */
    protected TTChooseImage processImages(ChooseImageTask.ChooseImageParams... params) {
        if (params != null && params.length >= 1) {
            ChooseImageTask.ChooseImageParams param = params[0];

            if (param.paths == null || param.paths.size() <= 0) {
                image.errorMsg = "choose nothing.";
                return image;
            }

            List<TTImageInfo> photoInfos = new ArrayList<TTImageInfo>();

            try {
                for (String path : param.paths) {

                    if (path != null) {
                        TTImageInfo photoInfo = new TTImageInfo();

                        // 如果需要压缩而且文件名不符合 _compress 系列格式，则 photoPath 替换成压缩后文件路径
                        if (param.compress) {
                            // Compression is skipped only for an existing file whose path contains
                            // "_compress". For example, an existing "/x/a_compress.jpg" is reused
                            // as is, while "/x/a.jpg" is compressed, and so is a content URI,
                            // because new File finds no such file.
                            boolean needCompress = !path.contains("_compress")
                                    || !new File(path).exists();

                            if (needCompress) {
                                // The path is replaced, so the base64 read, localId and EXIF steps
                                // below all work on the compressed file.
                                path = UrlFilter.compressImage(callback.getContext(), path, param.maxWidth, param.maxHeight);
                            }
                        }

                        // The whole file is buffered in memory in 10240-byte chunks; a very large
                        // image can raise OutOfMemoryError, which is reported as "oom" below.
                        if (param.options != null && TextUtils.equals("base64", param.options.returnType)) {
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            InputStream inputStream = UrlFilter.openInputStream(callback.getContext(), path);
                            try {
                                byte[] compressedBuffer = new byte[10240];
                                int length = 0;
                                while ((length = inputStream.read(compressedBuffer)) > 0) {
                                    os.write(compressedBuffer, 0, length);
                                }
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }
                            // Defaults to image/jpeg when the lookup finds nothing. Content URIs
                            // ask the ContentResolver; other paths go by extension, so "a.png"
                            // gives image/png.
                            String mimeType = "image/jpeg";
                            if (FileUtils2.isContentUri(path)) {
                                Uri uri = Uri.parse(path);
                                ContentResolver cR = callback.getContext().getContentResolver();
                                String type = cR.getType(uri);
                                if (!TextUtils.isEmpty(type)) {
                                    mimeType = type;
                                }
                            } else {
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
                                if (!TextUtils.isEmpty(type)) {
                                    mimeType = type;
                                }
                            }
                            // Produces "data:<mime>;base64,<data>"; Base64.DEFAULT wraps the
                            // encoded text with line breaks.
                            photoInfo.localId = String.format("data:%s;base64,%s", mimeType, Base64.encodeToString(os.toByteArray(), Base64.DEFAULT));
                        } else {
                            FileUtils2.LocalIdBuilder idBuilder = new FileUtils2.LocalIdBuilder(path);
                            String localId = idBuilder.build();
                            // A path with an empty localId is skipped entirely, with no EXIF read
                            // and no entry added, so photoInfos can be shorter than paths.
                            if (TextUtils.isEmpty(localId)) {
                                continue;
                            }
                            photoInfo.localId = localId;
                        }

                        // readExif returns null when the file cannot be read; orientation is then
                        // 0 and latitude and longitude stay null.
                        ExifInterface exifInterface = readExif(callback.getContext(), path);
                        photoInfo.orientation = getRotationDegrees(exifInterface);

                        float[] latLong = new float[2];
                        // getLatLong returns false when the image has no GPS tags, which leaves
                        // latitude and longitude null.
                        if (exifInterface != null && exifInterface.getLatLong(latLong)) {
                            photoInfo.latitude = String.valueOf(latLong[0]);
                            photoInfo.longitude = String.valueOf(latLong[1]);
                        }
                        photoInfos.add(photoInfo);
                    }
                }
                // Assigned only after the whole loop finishes; on an error photoInfos keeps its
                // previous value and errorMsg is set to "oom" or "error".
                image.photoInfos = photoInfos.toArray(new TTImageInfo[photoInfos.size()]);
            } catch (OutOfMemoryError oom) {
                image.errorMsg = "oom";
            } catch (Throwable t) {
                // Stack traces are printed only in debug builds, so release builds keep only the
                // "error" message.
                if (KNBDebugHelper.isDebug()) {
                    t.printStackTrace();
                }
                image.errorMsg = "error";
            }
        }

        return image;
    }

    @Override
    protected TTChooseImage doInBackground(Object[] params) {
        return processImages((ChooseImageParams[]) params);
    }

    @Override
    protected void onPostExecute(TTChooseImage image) {
        deliverResult(image);
    }

    /**
     * Shared end point of both routes; the callback always receives the same TTChooseImage
     * instance that was passed in at construction.
     */
    protected void deliverResult(TTChooseImage image) {
        super.onPostExecute(image);

        callback.successCallback(image);
    }

    /**
     * On Android N and later, content URLs are opened through a ContentResolver file descriptor,
     * because ExifInterface(FileDescriptor) exists from API 24; other paths use the path
     * constructor. An IOException yields null.
     */
    private ExifInterface readExif(Context context, String path) {
        ExifInterface exifInterface = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && URLUtil.isContentUrl(path)) {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(path),"r");
                try {
                    exifInterface =  new ExifInterface(pfd.getFileDescriptor());
                } finally {
                    pfd.close();
                }
            } else {
                exifInterface = new ExifInterface(path);
            }
        } catch (IOException e) {
            // no op
        }
        return exifInterface;
    }

    /**
     * Maps ROTATE_90, ROTATE_180 and ROTATE_270 to 90, 180 and 270. A missing tag (-1), a normal
     * orientation or a flip or transpose value gives 0.
     */
    private int getRotationDegrees(ExifInterface exifInterface) {
        int rotationDegrees = 0;
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationDegrees = 270;
                        break;
                    default:
                        break;
                }
            }
        }
        return rotationDegrees;
    }

    /**
     * Filled in by ChooseImageActivityHandler; compress false skips UrlFilter.compressImage, and
     * options decides between base64 and localId output.
     */
    protected static class ChooseImageParams {
        List<String> paths;
        int maxWidth;
        int maxHeight;
        boolean compress;
        ChooseImageTitans options;
    }
}
