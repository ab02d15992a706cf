/*
 * Keeps shared Android handles for the image library in a lazily created singleton. init() stores
 * the application context once, builds the resource loader and content resolver from it, and then
 * sets ready.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.ResourceLoader;

public class ImageContext {

    static {
        com.meituan.android.paladin.b.a("3629367fb65d5328244a6707d12b36d1");
    }

    public Context context;
    public ContentResolver contentResolver;
    public ResourceLoader resourceLoader;
    public LoaderHelper loaderHelper;
    public RequestConfig requestConfig;

    /**
     * Set once when the class is first loaded, so it marks the first use of this class in the
     * process rather than the call to init().
     */
    public static final long startTimeMillis = System.currentTimeMillis();

    private static class InstanceHolder {
         static final ImageContext INSTANCE = new ImageContext();
    }

    public static ImageContext getInstance() {
        return ImageContext.InstanceHolder.INSTANCE;
    }

    public boolean ready = false;

    public static boolean verbose = false;

    private ImageContext() {

    }

    public  void init(final Context context) {

        if (this.context == null && context != null) {
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }

            // If no application context is found, context stays null and ready stays false, so a
            // later init() call tries again.
            if (this.context == null) {
                ImageLogger.logError(ImageContext.class, "applicationContext == null after ensureInit() called, context=" + context + " context.getApplicationContext=" + context.getApplicationContext());
                return;
            }

            resourceLoader = new ResourceLoader(this.context);
            contentResolver = this.context.getContentResolver();

            ready = true;
        }

    }

}
