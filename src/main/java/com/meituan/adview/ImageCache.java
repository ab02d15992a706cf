package com.meituan.adview;

import android.content.Context;

import com.sankuai.common.utils.i;

import java.io.File;

/**
 * The advert pictures kept on the device, one file a picture address, named by the address's MD5
 * under the cache folder's "adview_images".
 */
public class ImageCache {
    private final File dir;

    public ImageCache(Context context) {
        this.dir = new File(context.getCacheDir(), "adview_images");
    }

    /** The picture's file, or null when it was never kept. */
    public File getImageFile(String url) {
        File file = new File(dir, i.a(url));
        return file.isFile() ? file : null;
    }
}
