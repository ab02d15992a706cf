/*
 * Finds the largest pbuffer width allowed by the device's EGL configs and delivers it to callers
 * through a callback. The value is looked up first in memory, then in the global SharedPreferences
 * under "maxTextureSize". Only when both are missing is an EGL probe run on a new thread. Callers
 * arriving while a probe runs are queued in pendingCallbacks and all served when it finishes. A
 * successful probe sets isMaxTextureSizeReliable and persists the value; a failure falls back to
 * 4096 without persisting, and DelayReportHelper uses that flag to decide whether to report.
 */
package com.dianping.imagemanager.utils;

import android.content.SharedPreferences;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class DecodeUtils {
    static {
        b.a("4e443f788ca56be8925aa73a3f862fea");
    }

    /**
     * 0 means not yet known; once positive, the value is returned directly for the rest of the
     * process.
     */
    static int maxTextureSize = 0;
    static boolean isMaxTextureSizeReliable = false; // 是否是可靠值，true表示从GL中获取，false表示兜底值
    /**
     * Milliseconds spent on the EGL probe, read by DelayReportHelper for reporting.
     */
    static long calCostTime;
    /**
     * Guarded by the DecodeUtils class lock; while it is non-empty a probe thread is running.
     */
    static final List<MaxTextureSizeCallback> pendingCallbacks = new ArrayList<MaxTextureSizeCallback>();

    /**
     * The callback may run synchronously on the caller's thread when a value is already known, or
     * later on the probe thread.
     */
    public static void getMaxTextureSize(final MaxTextureSizeCallback callback) {
        if (maxTextureSize <= 0) {
            SharedPreferences sp = DPImageEnvironment.getInstance().getGlobalSharedPreferences();
            int sharedMaxTextureSize = -1;
            if (sp != null) {
                sharedMaxTextureSize = sp.getInt("maxTextureSize", -1);
            }
            if (sharedMaxTextureSize != -1) {
                maxTextureSize = sharedMaxTextureSize;
            }
        }
        if (maxTextureSize > 0) {
            // 已有可用值，直接回调
            callback.onGetMaxTextureSize(maxTextureSize);
            return;
        }
        synchronized (DecodeUtils.class) {
            // Re-checked under the lock because another thread may have set the value after the
            // unlocked check.
            if (maxTextureSize <= 0) {
                pendingCallbacks.add(callback);
                // Only the first queued caller starts the probe; later callers just wait in the
                // list.
                if (pendingCallbacks.size() > 1) {
                    return;
                }
                synchronized (DecodeUtils.class) {
                    new Thread() {
                        @Override
                        public void run() {
                            long startTimeMillis = System.currentTimeMillis();
                            try {
                                EGL10 egl = (EGL10) EGLContext.getEGL();
                                EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

                                int[] vers = new int[2];
                                egl.eglInitialize(dpy, vers);

                                int[] configsNum = new int[1];
                                // The first call, with a null array, only reports how many configs
                                // exist; that count sizes the array for the second call.
                                egl.eglGetConfigs(dpy, null, 0, configsNum);
                                EGLConfig[] configs = new EGLConfig[configsNum[0]];
                                egl.eglGetConfigs(dpy, configs, configsNum[0], configsNum);

                                int[] value = new int[1];
                                int maxTextureSizeCur = 0;
                                // Keeps the largest EGL_MAX_PBUFFER_WIDTH over all configs, e.g.
                                // configs reporting 4096 and 8192 give 8192.
                                for (int i = 0; i < configsNum[0]; i++) {
                                    egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                                    if (maxTextureSizeCur < value[0]) {
                                        maxTextureSizeCur = value[0];
                                    }
                                }
                                egl.eglTerminate(dpy);
                                isMaxTextureSizeReliable = true;
                                // Floors the result at 2048, so a probe returning 0 or 1024 still
                                // yields 2048.
                                maxTextureSize = Math.max(maxTextureSizeCur, 2048);
                            } catch (Exception e) {
                                isMaxTextureSizeReliable = false;
                                maxTextureSize = 4096; //设置Default值，不让模块无法使用
                                e.printStackTrace();
                            }
                            long endTimeMillis = System.currentTimeMillis();
                            calCostTime = endTimeMillis - startTimeMillis;
                            List<MaxTextureSizeCallback> callbacks;
                            synchronized (DecodeUtils.class) {
                                // Callbacks are copied and the list is cleared under the lock,
                                // then invoked outside it so no callback runs while the lock is
                                // held.
                                callbacks = new ArrayList<MaxTextureSizeCallback>(pendingCallbacks);
                                pendingCallbacks.clear();
                            }
                            for (MaxTextureSizeCallback pending : callbacks) {
                                pending.onGetMaxTextureSize(maxTextureSize);
                            }
                            // Only a value obtained from EGL is persisted, so after a fallback to
                            // 4096 the probe runs again in the next process.
                            if (isMaxTextureSizeReliable && DPImageEnvironment.getInstance().getGlobalSharedPreferences() != null) {
                                DPImageEnvironment.getInstance().getGlobalSharedPreferences().edit().putInt("maxTextureSize", maxTextureSize).apply();
                            }
                        }
                    }.start();
                }
            }
        }
    }

    public interface MaxTextureSizeCallback {
        void onGetMaxTextureSize(int maxTextureSize);
    }

}
