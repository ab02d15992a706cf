/*
 * Singleton holding upload settings: the application context, an MApiService and UploaderHook set
 * by callers, a private upload folder, and size and quality limits for images. ensureInit
 * initializes IMBaseEnvironment first and then sets up this object once.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.utils.UploaderHook;
import com.meituan.android.paladin.b;

import java.io.File;

public class IMUploadEnvironment {
    static {
        b.a("a2c807d001b40f0cb2eb610e06250965");
    }

    private IMUploadEnvironment() {
    }

    private static class IMUploadEnvironmentInnerClass {
        static final IMUploadEnvironment INSTANCE = new IMUploadEnvironment();
    }

    public static IMUploadEnvironment getInstance() {
        return IMUploadEnvironmentInnerClass.INSTANCE;
    }

    public boolean inited = false;

    public Context applicationContext;

    public MApiService mApiService;

    public File uploadRootFolder;

    /**
     * Fixed limit, separate from the adjustable global maximum width and height below.
     */
    public static final int IMAGE_SIDE_LENGTH_LIMIT = 4096;

    /**
     * Defaults are 2048 by 2048 with a compression quality of 85. These fields are public and can
     * be changed directly.
     */
    public int globalMaxUploadWidth = 2048;
    public int globalMaxUploadHeight = 2048;
    public int globalUploadCompressedQuality = 85;

    private UploaderHook uploaderHook;

    public void ensureInit(Context context) {

        IMBaseEnvironment.getInstance().ensureInit(context);

        // Unlike the other environments, this guard checks inited. After the first non-null
        // context it never runs again, even if getApplicationContext returned null.
        if (!inited && context != null) {
            if (context instanceof Application) {
                applicationContext = (Application) context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            // Uses the passed context rather than applicationContext. getDir creates the
            // app-private "upload" directory if it is missing.
            uploadRootFolder = context.getDir("upload", Context.MODE_PRIVATE);
            inited = true;
        }
    }

    public MApiService getMApiService() {
        return mApiService;
    }

    public void setMApiService(MApiService mApiService) {
        this.mApiService = mApiService;
    }

    public UploaderHook getUploaderHook() {
        return uploaderHook;
    }

    public void setUploaderHook(UploaderHook uploaderHook) {
        this.uploaderHook = uploaderHook;
    }
}
