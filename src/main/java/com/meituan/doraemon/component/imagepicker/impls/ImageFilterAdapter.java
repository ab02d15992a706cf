package com.meituan.doraemon.component.imagepicker.impls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.component.imagepicker.utils.ImageConstants;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.utils.BitmapUtil;

import java.io.File;
import java.util.List;

/**
 * Post-processes picked images in place according to ImageParams. filterImageOrientation rotates
 * images that carry an orientation and sets uri and finalUri. filterImageScale downsamples the
 * file at finalUri and saves it again. filterResultAndSource copies finalUri onto matching entries
 * of a selection result. The scale step reads finalUri, so the orientation step is expected to run
 * first and set it. The context comes from the ImagePickerImpl singleton's environment, which
 * throws when unset. The per-item methods catch Throwable and log it, so a failure on one image
 * does not stop the loop.
 */
public class ImageFilterAdapter {

    private ImageParams mImageParams;

    private static final String TAG = "ImageFilterAdapter";

    static {
        b.a("301174518c3d5a0ac740e11c329bebeb");
    }

    public ImageFilterAdapter(ImageParams imageParams) {
        mImageParams = imageParams;
    }

    /**
     * A null list throws here, outside the per-item catch. An empty list does nothing.
     */
    public void filterImageScale(List<ImageItem> datas) {
        for (ImageItem imageItem : datas) {
            filterImageScale(imageItem);
        }
    }

    private void filterImageScale(ImageItem imageItem) {
        try {
            String path = imageItem.getFinalUri().getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only reads the image dimensions into options and allocates no
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int ratioH = 1;
            int ratioW = 1;

            int imgHeight = options.outHeight;
            int imgWidth = options.outWidth;
            int maxWidth = mImageParams.getMaxWidth();
            int maxHeight = mImageParams.getMaxHeight();
            // Example: a 4000-by-3000 image with 1024-by-1024 limits gives ratioH = round(2.93) =
            // 3 and ratioW = round(3.91) = 4.
            if (imgHeight > maxHeight) {
                ratioH = Math.round(options.outHeight * 1f / maxHeight);
                // The out fields are outputs of the decode, so writing them here does not set the
                // result size; only inSampleSize does.
                options.outHeight = maxHeight;
            }

            if (imgWidth > maxWidth) {
                ratioW = Math.round(options.outWidth * 1f / maxWidth);
                options.outWidth = maxWidth;
            }
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared with
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The larger ratio is used so that both sides fit. In the example above this is 4,
            // giving 1000 by 750. The decoder rounds the value down to a power of two. An image
            // already within the limits gets 1: it is decoded at full size but still saved again
            // at the configured compression.
            options.inSampleSize = Math.max(ratioH, ratioW);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            Context context = ImagePickerImpl.getInstance().getImagePickerEnvironment().getContext();
            // Without a context nothing is saved, and the item keeps its previous finalUri and
            // size.
            if (null != context) {
                Uri uri = BitmapUtil.saveBitmap(bitmap, mImageParams.getImgSavePath(), mImageParams.getCompression());
                if (uri != null) {
                    String filePath = BitmapUtil.getPathFromUri(context, uri);
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        // Size is the byte length of the saved file, cast to int. It is updated
                        // only when the URI resolves to an existing regular file.
                        imageItem.setSize((int) file.length());
                    }
                    imageItem.setFinalUri(uri);
                }
            }
        } catch (Throwable e) {
            MCLog.codeLog(TAG, e);
        }
    }

    public void filterImageOrientation(List<ImageItem> datas) {
        for (ImageItem imageItem : datas) {
            filterImageOrientation(imageItem);
        }
    }

    private void filterImageOrientation(ImageItem imageItem) {
        // Starts from uri, not finalUri. A null uri returns at once and leaves finalUri as it was.
        Uri uri = imageItem.getUri();
        if (uri == null) {
            return;
        }
        try {
            Context context = ImagePickerImpl.getInstance().getImagePickerEnvironment().getContext();
            int orientation = getExifOrientation(context, uri.toString());
            MCLog.i(TAG, "filterImageOrientation -> orientation : " + orientation);
            // A positive angle means the image is decoded, rotated and saved at quality 100, and
            // the rotated copy then replaces both uri and finalUri.
            if (orientation > 0) {
                String path = getFilePath(context, uri);
                if (!TextUtils.isEmpty(path)) {
                    Bitmap bitmap = BitmapUtil.rotateBitmap(BitmapFactory.decodeFile(path), orientation);
                    Uri rotateUri = BitmapUtil.saveBitmap(bitmap, mImageParams.getImgSavePath(), 100);
                    imageItem.setFinalUri(rotateUri);
                    imageItem.setUri(rotateUri);
                } else {
                    imageItem.setFinalUri(uri);
                }
            } else {
                // With no rotation, uri and finalUri both point at the source.
                imageItem.setUri(uri);
                imageItem.setFinalUri(uri);
            }
        } catch (Throwable e) {
            MCLog.codeLog(TAG, e);
        }
    }

    public void filterResultAndSource(List<ImageItem> datas, SelectImageResult selectImageResult) {
        // There is nothing to match when either list is null or empty.
        if (CollectionUtils.isEmpty(datas) || CollectionUtils.isEmpty(selectImageResult.getSelectImageList())) {
            return;
        }
        // Compares every pair by the string form of uri. Every selected entry with an equal uri
        // takes that image's finalUri, so duplicates in the selection are each updated.
        for (ImageItem imageItem : datas) {
            for (ImageItem item : selectImageResult.getSelectImageList()) {
                if (TextUtils.equals(imageItem.getUri().toString(), item.getUri().toString())) {
                    item.setFinalUri(imageItem.getFinalUri());
                }
            }
        }
    }

    private String getFilePath(Context context, Uri contentUri) {
        String filePath = "";
        String path = contentUri.toString();
        if (path.startsWith("file:///")) {
            filePath = contentUri.getPath();
        } else if (contentUri.toString().startsWith("content")) { // content
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse(path), filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
            } catch (Throwable e) {
                MCLog.codeLog(TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    private int getExifOrientation(Context context, String imagePath) {
        // content URIs ask MediaStore and file URIs read EXIF. android_asset URIs and any other
        // scheme give 0, meaning no rotation.
        if (imagePath.startsWith("content")) {
            return getMediaOrientation(context, imagePath);
        }

        if (imagePath.startsWith("file:///")) {
            if (imagePath.startsWith("file:///android_asset/")) {
                return 0;
            } else {
                return getFileOrientation(imagePath);
            }
        } else {
            return 0;
        }
    }

    private int getMediaOrientation(Context context, String imagePath) {
        int rotation = 0;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = context.getContentResolver().query(
                    Uri.parse(imagePath),
                    projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int orientation = cursor.getInt(0);
                // Values outside ImageConstants.VALID_ORIENTATIONS, and -1, are logged and leave
                // the rotation at 0.
                if (ImageConstants.VALID_ORIENTATIONS.contains(orientation) && orientation != -1) {
                    rotation = orientation;
                } else {
                    MCLog.i(TAG, "Unsupported orientation: " + orientation);
                }
            }
        } catch (Throwable e) {
            MCLog.codeLog(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rotation;
    }

    private int getFileOrientation(String imagePath) {
        int rotation = 0;
        try {
            // ExifInterface gets the URI without its "file:" scheme.
            ExifInterface exif = new ExifInterface(Uri.parse(imagePath).getSchemeSpecificPart());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation tags map to an angle. Mirrored or transposed tags fall
            // through to default and count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                default:
                    MCLog.i(TAG, "Unsupported EXIF orientation: " + orientation);
                    rotation = 0;
            }
        } catch (Throwable e) {
            // An unreadable file or EXIF error is logged and gives 0, so the image is left
            // unrotated.
            MCLog.codeLog(TAG, e);
        }
        return rotation;
    }
}
