/*
 * Finds the largest texture size the device supports by querying the pbuffer width of each EGL
 * config once. It keeps the result in statics and in shared preferences, and hands it to
 * callbacks. queryMaxTextureSize answers at once from the static or stored value. Otherwise it
 * queues the callback, and only the caller that finds the queue empty starts a thread, which
 * probes EGL, sets the statics, and then calls every queued callback. BitmapStatsReporter reads
 * maxTextureSize, maxTextureSizeValid and queryCostMillis for its report.
 */
package com.dianping.imagemanager.utils;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import com.dianping.imagemanager.base.ImageConfig;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class TextureSizeProbe {
    static {
        com.meituan.android.paladin.b.a("4e443f788ca56be8925aa73a3f862fea");
    }

    /**
     * Runs on the caller's thread when the size is already known, otherwise on the probe thread.
     */
    public interface MaxTextureSizeCallback {
        public void onMaxTextureSize(int maxTextureSize);
    }
    /**
     * 0 means not known yet; any positive value is returned without a new probe.
     */
    static int maxTextureSize = 0;
    static boolean maxTextureSizeValid = false;
    /**
     * Milliseconds the last probe took, failed probes included.
     */
    static long queryCostMillis;
    /**
     * Guarded by the class lock; while it is non-empty, a probe thread is running.
     */
    static final List<MaxTextureSizeCallback> pendingCallbacks = new ArrayList<MaxTextureSizeCallback>();
    public static void queryMaxTextureSize(final MaxTextureSizeCallback callback) {
        // The stored value is read only while the static is still unknown; -1 means nothing was
        // stored.
        if(maxTextureSize <= 0) {
            int cachedTextureSize = -1;
            if(ImageConfig.getInstance().getPreferences() != null) {
                cachedTextureSize = ImageConfig.getInstance().getPreferences().getInt("maxTextureSize", -1);
            }
            if(cachedTextureSize != -1) {
                maxTextureSize = cachedTextureSize;
            }
        }

        // Quick path without the lock; the callback runs synchronously before returning.
        if(maxTextureSize > 0) {
            callback.onMaxTextureSize(maxTextureSize);
            return;
        }

        synchronized (TextureSizeProbe.class) {
            // Checked again under the lock, since a probe may have finished after the first check.
            if (maxTextureSize <= 0) {
                pendingCallbacks.add(callback);
                // Only the first caller to be queued starts a probe. For example, three callers
                // arriving during one probe share one thread and all get the same result.
                if (pendingCallbacks.size() > 1) {
                    return;
                }
                synchronized (TextureSizeProbe.class) {
                    // Query the EGL configs off the caller's thread
                    new Thread() {
                        @Override
                        public void run() {
                            long startTime = System.currentTimeMillis();
                            try {
                                EGL10 egl = (EGL10) EGLContext.getEGL();
                                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                                int[] version = new int[2];
                                egl.eglInitialize(display, version);
                                int[] totalConfigurations = new int[1];
                                // The first call passes no array and only fills in the count; the
                                // second fills an array of that size.
                                egl.eglGetConfigs(display, null, 0, totalConfigurations);
                                EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
                                egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);
                                int[] textureSize = new int[1];
                                int maximumTextureSize = 0;
                                for (int i = 0; i < totalConfigurations[0]; i++) {
                                    // Uses each config's EGL_MAX_PBUFFER_WIDTH and keeps the
                                    // largest value seen across all configs.
                                    egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
                                    if (maximumTextureSize < textureSize[0])
                                        maximumTextureSize = textureSize[0];
                                }
                                egl.eglTerminate(display);
                                maxTextureSizeValid = true;
                                // The result has a floor of 2048, so configs reporting at most
                                // 1024 still give 2048.
                                maxTextureSize = Math.max(maximumTextureSize, 2048);
                            } catch (Exception ePbuffer) {
                                // On failure the size falls back to 4096 and is marked invalid, so
                                // it is neither reported nor persisted.
                                maxTextureSizeValid = false;
                                maxTextureSize = 4096;
                                ePbuffer.printStackTrace();
                            }
                            // Measured after the try and catch, so the time covers failed probes
                            // too.
                            queryCostMillis = System.currentTimeMillis() - startTime;
                            List<MaxTextureSizeCallback> callbacks;
                            synchronized (TextureSizeProbe.class) {
                                // The queue is copied and cleared under the lock, and the
                                // callbacks then run outside it on the probe thread.
                                callbacks = new ArrayList<MaxTextureSizeCallback>(pendingCallbacks);
                                pendingCallbacks.clear();
                            }
                            for (MaxTextureSizeCallback pending : callbacks) {
                                pending.onMaxTextureSize(maxTextureSize);
                            }
                            // A measured size is persisted so later calls, even after a restart,
                            // skip the EGL query.
                            SharedPreferences prefs = ImageConfig.getInstance().getPreferences();
                            if (maxTextureSizeValid && prefs != null) {
                                prefs.edit().putInt("maxTextureSize", maxTextureSize).apply();
                            }
                        }
                    }.start();
                }
            }
        }
    }
}
