/*
 * Static entry point for file uploads. init builds one UploadClient from the process's Application
 * context, and each fileUpload overload forwards to it. Calls made before a successful init return
 * without ever invoking the callback.
 */
package com.meituan.android.common.fileuploader;

import android.app.Application;
import android.content.Context;

import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.lang.reflect.Method;

public class PickupUploader {
    private static volatile boolean isInit = false;
    private static UploadClient client;

    static {
        PaladinResources.register("79ab9c5b4ff6b13fdad76531d3fab4bc");
    }

    /**
     * Gets the current Application through the hidden ActivityThread.currentApplication method by
     * reflection, so callers need not pass a Context. Any failure returns null.
     */
    private static Context getApplicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getDeclaredMethod("currentApplication");
            Application application = (Application) method.invoke(null);
            return application.getApplicationContext();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If no Application is found, isInit stays false, so a later init can try again. Once isInit
     * is set, further init calls do nothing.
     */
    synchronized public static void init() {
        if (!isInit) {
            Context context = getApplicationContext();
            if (context == null) {
                return;
            }
            client = new UploadClient(context);
            // isInit is volatile and is written after client, so an unsynchronized fileUpload that
            // sees true also sees the client.
            isInit = true;
        }
    }

    /**
     * The token is stored only on the first successful init. It goes into UploadClient's shared
     * token cache, which takes precedence over the manifest value.
     */
    synchronized public static void init(String token) {
        if (!isInit) {
            Context context = getApplicationContext();
            if (context == null) {
                return;
            }
            client = new UploadClient(context);
            UploadClient.TOKEN = token;
            isInit = true;
        }
    }

    public static void fileUpload(String filePath, PickupUploadCallback callback) {
        if (!isInit) return;

        if (client != null) {
            client.uploadFile(new File(filePath), callback);
        }
    }

    public static void fileUpload(File file, PickupUploadCallback callback) {
        if (!isInit) return;

        if (client != null) {
            client.uploadFile(file, callback);
        }
    }
    public static void fileUpload(String filePath, String prefix, PickupUploadCallback callback) {
        if (!isInit) return;

        if (client != null) {
            client.uploadFile(new File(filePath), prefix, callback);
        }
    }
    public static void fileUpload(boolean zipFlag,String filePath, String prefix, PickupUploadCallback callback) {
        if (!isInit) return;

        if (client != null) {
            client.uploadFile(zipFlag,new File(filePath), prefix, callback);
        }
    }
    public static void fileUpload(File file, String prefix, PickupUploadCallback callback) {
        if (!isInit) return;

        if (client != null) {
            client.uploadFile(file, prefix, callback);
        }
    }
}
