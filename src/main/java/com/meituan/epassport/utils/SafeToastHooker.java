/*
 * Wraps a Toast's internal handler on Android 7.x so that exceptions raised while the toast is
 * shown or hidden are swallowed instead of crashing the app. It uses reflection on the private mTN
 * object and its mHandler field. The Field lookups are cached in static fields.
 */
package com.meituan.epassport.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.meituan.android.paladin.b;

import java.lang.reflect.Field;

/**
 * 针对Android7.x版本的Toast可能导致崩溃的解决方案
 * <p>
 * 7.x版本在Toast显示时, 如果前一刻Activity执行了finish操作, 便会导致应用崩溃bad token android.os.binderproxy
 */
public final class SafeToastHooker {
    static {
        b.a("41ce9ae4432f17b01cb17896c89f7c75");
    }

    private static Field sFieldTn;
    private static Field sFieldTnHandler;

    private SafeToastHooker() {

    }

    public static void hook(Toast toast) {
        // Runs only on API 24 and 25 (N and N_MR1). On other versions the toast is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            EpassportPrint.e("ToastHooker", "hooked!");
            initVariable();
            hootToast(toast);
        }
    }

    /**
     * Swaps the TN's handler for a wrapper around it. Any reflection failure, including fields
     * that could not be resolved, is caught, and the toast stays as it was.
     */
    private static void hootToast(Toast toast) {
        try {
            Object tn = sFieldTn.get(toast);
            Handler preHandler = (Handler) sFieldTnHandler.get(tn);
            sFieldTnHandler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception ignored) {
        }
    }

    /**
     * Resolves the fields on the first call. If resolution fails, the fields stay null and the
     * next hook tries again.
     */
    private static void initVariable() {
        if (sFieldTn == null || sFieldTnHandler == null) {
            try {
                sFieldTn = Toast.class.getDeclaredField("mTN");
                sFieldTn.setAccessible(true);
                sFieldTnHandler = sFieldTn.getType().getDeclaredField("mHandler");
                sFieldTnHandler.setAccessible(true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The wrapper is created with Handler's default constructor, so it uses the Looper of the
     * thread that called hook. handleMessage forwards to the original handler, while
     * dispatchMessage discards any exception thrown along the way.
     */
    public static class SafelyHandlerWrapper extends Handler {

        private Handler impl;

        public SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception ignored) {

            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }
}
