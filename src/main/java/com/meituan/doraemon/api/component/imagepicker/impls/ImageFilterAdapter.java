/*
 * Post-processes picked images according to one ImageParams. It bakes MediaStore or EXIF rotation
 * into a newly saved bitmap, downsamples images that exceed the maximum width or height and
 * re-saves them at the configured compression, and copies processed URIs back onto matching items
 * of a selection result. Orientation sets the final URI from the item's source URI, while scaling
 * reads and overwrites that final URI, so orientation must run first for scaling to start from the
 * rotated file. Errors inside each per-item step are logged and swallowed, leaving that item's
 * URIs as they were.
 */
package com.meituan.doraemon.api.component.imagepicker.impls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.api.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.api.component.imagepicker.utils.ImageConstants;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.utils.BitmapUtil;

import java.io.File;
import java.util.List;

public class ImageFilterAdapter {

    static {
        b.a("d38baeba08c717fdfd4607122c01a69d");
    }

    private static final String TAG = "ImageFilterAdapter";

    private ImageParams mImageParams;

    public ImageFilterAdapter(ImageParams mImageParams) {
        this.mImageParams = mImageParams;
    }

    /**
     * Items are processed one by one; a failure on one item does not stop the rest, since each
     * call catches its own errors.
     */
    public void filterImageScale(List<ImageItem> imageItems) {
        for (ImageItem imageItem : imageItems) {
            filterImageScale(imageItem);
        }
    }

    private void filterImageScale(ImageItem imageItem) {
        try {
            String path = imageItem.getFinalUri().getPath();

            BitmapFactory.Options options = new BitmapFactory.Options();

            // First pass only reads dimensions, filling outWidth and outHeight without allocating
            // pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);

            int heightRatio = 1;
            int widthRatio = 1;

            int outHeight = options.outHeight;
            int outWidth = options.outWidth;

            int maxWidth = mImageParams.getMaxWidth();
            int maxHeight = mImageParams.getMaxHeight();

            // Each ratio is the rounded overshoot along one axis: a 4000 wide by 3000 high image
            // with 1024 limits gives round(3.91)=4 and round(2.93)=3, so inSampleSize is 4, while
            // a 1500-pixel side rounds to 1 and is not reduced.
            if (outHeight > maxHeight) {
                heightRatio = Math.round((float) options.outHeight / (float) maxHeight);
                options.outHeight = maxHeight;
            }

            if (outWidth > maxWidth) {
                widthRatio = Math.round((float) options.outWidth / (float) maxWidth);
                options.outWidth = maxWidth;
            }

            options.inJustDecodeBounds = false;
            // RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = Math.max(heightRatio, widthRatio);

            Bitmap compressBitmap = BitmapFactory.decodeFile(path, options);

            Context context = ImagePickerImpl.getInstance().getImagePickerEnvironment().getContext();

            // Saving happens only when the environment has a context, which is also needed to turn
            // the saved URI back into a path; otherwise the item is left untouched.
            if (context != null) {
                Uri saveUri = BitmapUtil.saveBitmap(compressBitmap,
                        mImageParams.getImgSavePath(), mImageParams.getCompression());

                if (saveUri != null) {
                    String saveUriPath = BitmapUtil.getPathFromUri(context, saveUri);

                    File file = new File(saveUriPath);

                    // Size is updated only when the path is an existing regular file, and is the
                    // file length cast to int.
                    if (file.exists() && file.isFile()) {
                        imageItem.setSize((int) file.length());
                    }

                    // The saved URI becomes the final URI even when the size could not be read.
                    imageItem.setFinalUri(saveUri);
                }
            }

        } catch (Throwable e) {
            MCLog.codeLog(TAG, e);
        }

    }

    public void filterImageOrientation(List<ImageItem> imageItems) {
        for (ImageItem imageItem : imageItems) {
            filterImageOrientation(imageItem);
        }
    }

    private void filterImageOrientation(ImageItem imageItem) {
        Uri uri = imageItem.getUri();

        // An item without a source URI is skipped and keeps whatever final URI it had.
        if (uri == null) {
            return;
        }

        try {
            Context context = ImagePickerImpl.getInstance().getImagePickerEnvironment().getContext();

            int orientation = getExifOrientation(context, uri.toString());

            MCLog.i(TAG, "filterImageOrientation -> orientation : " + orientation);

            // A rotation of 0, including any unrecognised source, means no rewrite: the source URI
            // itself becomes the final URI.
            if (orientation > 0) {
                String path = getFilePath(context, uri);

                // If no file path resolves, the original URI is kept as the final URI.
                if (!TextUtils.isEmpty(path)) {
                    // The rotated bitmap is saved at quality 100 rather than the configured
                    // compression, which only the scaling step applies.
                    Bitmap orientedBitmap = BitmapUtil.rotateBitmap(BitmapFactory.decodeFile(path), orientation);
                    Uri saveUri = BitmapUtil.saveBitmap(orientedBitmap,
                            mImageParams.getImgSavePath(), 100);

                    imageItem.setFinalUri(saveUri);
                } else {
                    imageItem.setFinalUri(uri);
                }
            } else {
                imageItem.setFinalUri(uri);
            }

        } catch (Throwable e) {
            MCLog.codeLog(TAG, e);
        }
    }

    /**
     * Matches items by the string form of their source URIs and copies each processed final URI
     * onto every matching result entry, so duplicates in either list are all matched; an empty
     * filter list or empty selection does nothing.
     */
    public void filterResultAndSource(List<ImageItem> tempFilterItems, SelectImageResult selectImageResult) {
        if (CollectionUtils.isEmpty(tempFilterItems) || CollectionUtils
                .isEmpty(selectImageResult.getSelectImageList())) {
            return;
        }

        for (ImageItem filterItem : tempFilterItems) {
            for (ImageItem sourceItem : selectImageResult.getSelectImageList()) {
                if (TextUtils.equals(filterItem.getUri().toString(), sourceItem.getUri().toString())) {
                    sourceItem.setFinalUri(filterItem.getFinalUri());
                }
            }
        }
    }

    /**
     * File URIs give their path directly, content URIs are looked up in the MediaStore data
     * column, and any other scheme or a failed query returns an empty string.
     */
    private String getFilePath(Context context, Uri uri) {
        String path = "";

        String contentStr = uri.toString();

        if (contentStr.startsWith("file:///")) {
            path = uri.getPath();
        } else if (contentStr.startsWith("content")) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse(contentStr), filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Throwable e) {
                MCLog.codeLog(TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return path;
    }

    private int getExifOrientation(Context context, String orientationSource) {
        // Content URIs read the MediaStore orientation column; file URIs read EXIF, except asset
        // URIs, which are not plain files; any other scheme returns 0.
        if (orientationSource.startsWith("content")) {
            return getMediaOrientation(context, orientationSource);
        } else if (orientationSource.startsWith("file:///") && !orientationSource.startsWith(
                "file:///android_asset/")) {
            return getFileOrientation(orientationSource);
        }
        return 0;
    }

    private int getMediaOrientation(Context context, String uri) {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = context.getContentResolver().query(Uri.parse(uri), new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int orientation = cursor.getInt(0);
                // Only values in the allowed set other than -1 are returned; anything else falls
                // back to 0.
                if (ImageConstants.VALID_ORIENTATIONS.contains(orientation) && orientation != -1) {
                    result = orientation;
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
        return result;
    }

    private int getFileOrientation(String uri) {
        int rotate = 0;
        try {

            String filePath = Uri.parse(uri).getSchemeSpecificPart();
            ExifInterface exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // EXIF codes map to degrees; mirrored and transposed codes are logged and treated as
            // 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    MCLog.i(TAG, "Unsupported EXIF orientation: " + orientation);
            }
        } catch (Throwable e) {
            MCLog.codeLog(TAG, e);
        }
        return rotate;
    }
}
