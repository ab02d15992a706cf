/*
 * Holds upload settings in a lazily created singleton. init() sets up the shared image context,
 * and on its first call with a non-null context it keeps the application context and a private
 * upload directory.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.utils.UrlConnector;

import java.io.File;

public class UploadConfig {

    public boolean initialized = false;
    public Context context;
    public File uploadDir;
    public MApiService mapiService;
    private UrlConnector uploader;

    public int maxWidth = 2048;
    public int maxHeight = 2048;
    public int jpegQuality = 85;

    static {
        com.meituan.android.paladin.b.a("a2c807d001b40f0cb2eb610e06250965");
    }

    private static class InstanceHolder {
        static final UploadConfig INSTANCE = new UploadConfig();
    }

    public static UploadConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UploadConfig() {

    }

    public void init(Context context) {

        // Runs on every call, even after this config is initialized.
        ImageContext.getInstance().init(context);

        if (!initialized && context != null) {
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }

            // Mode 0 is Context.MODE_PRIVATE; getDir creates the app-private directory named
            // upload if it does not exist yet.
            this.uploadDir = context.getDir("upload", 0);
            initialized = true;
        }
    }


    public MApiService getMapiService() {
        return mapiService;
    }

    public void setMapiService(MApiService mapiService) {
        this.mapiService = mapiService;
    }

    public UrlConnector getUploader() {
        return uploader;
    }

}
