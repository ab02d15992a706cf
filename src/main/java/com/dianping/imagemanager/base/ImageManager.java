package com.dianping.imagemanager.base;

import android.content.Context;

/**
 * The image module's entry: init sets up the shared base state and the upload working folder
 * (once; later calls change nothing).
 */
public class ImageManager {

    private static final ImageManager INSTANCE = new ImageManager();

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        IMBaseEnvironment.getInstance().ensureInit(context);
        IMUploadEnvironment.getInstance().ensureInit(context);
    }
}
