package com.dianping.base.util;

import android.content.Context;
import android.content.Intent;

import com.dianping.app.DPActivity;
import com.dianping.util.image.ImageSizeReader;

/**
 * The picture helpers under the name the album picker uses: the shared ones from
 * {@link com.dianping.utils.ImageUtils}, plus the picker's size check and the camera result's path.
 */
public class ImageUtils extends com.dianping.utils.ImageUtils {

    /** The smallest side, in pixels, of a picture that may be picked (the same as the photo grid's). */
    private static final int MIN_SIDE = 100;

    /** Whether the picture at the path can be read and both its sides are at least 100 pixels. */
    public static boolean checkPhotoSize(String path) {
        int[] size = ImageSizeReader.getImageSize(path);
        return size != null && size.length == 2 && size[0] >= MIN_SIDE && size[1] >= MIN_SIDE;
    }

    /**
     * The file of a camera result: the uri the camera hands back, or else the file the picker asked
     * it to write (kept in the preference "uploadImgPath" before the camera started).
     */
    public static String getImgPath(Context context, int requestCode, int resultCode, Intent data) {
        if (data != null && data.getData() != null) {
            return getRealFilePath(context, data.getData());
        }
        return DPActivity.preferences(context).getString("uploadImgPath", null);
    }
}
