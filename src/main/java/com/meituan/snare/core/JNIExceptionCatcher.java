/*
 * Bridges native crash reports to Java. register() stores one listener, loads the native library
 * and calls the native initSnare. onNativeCrashed takes a signal number and a native report, joins
 * that report with a Java stack taken from the main thread or from the named thread, and adds the
 * object being finalized when the crash happened in the finalizer daemon. It then hands the
 * combined text to the listener as a Throwable. The listener sits in a static field, so every
 * instance shares it.
 */
package com.meituan.snare.core;

import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.Paladin;

import java.lang.reflect.Field;
import java.util.Set;

public class JNIExceptionCatcher {
    private static final String TAG = "snare";
    private static ExceptionListener exceptionListener;


    /**
     * Only the first listener takes effect; later calls return without loading anything until
     * unregister clears the static field.
     */
    public void register(final ExceptionListener listener) {
        if (exceptionListener != null) {
            return;
        }
        exceptionListener = listener;
        initNative();
    }

    /**
     * Clears the listener whatever argument is passed; nothing here unloads the native library.
     */
    public void unregister(ExceptionListener listener) {

        exceptionListener = null;
    }

    /**
     * Any failure to resolve or load the library, or to run initSnare, is swallowed, so register
     * still returns normally and keeps the listener, just without the native setup.
     */
    private void initNative() {
        String soName = "snare_1.0.2";
        try {
            soName = Paladin.resolveLibraryName(soName);
            System.loadLibrary(soName);
            initSnare();
        } catch (Throwable throwable) {

        }
    }

    public native void initSnare();

    /**
     * Each frame becomes one line, indented by four spaces and ending in a newline; an empty array
     * gives an empty string.
     */
    private String stackToStr(StackTraceElement[] stackTraceElements) {
        int size = stackTraceElements.length;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String s = stackTraceElements[i].toString();
            s = "    " + s + "\n";
            stringBuilder.append(s);
        }
        return stringBuilder.toString();

    }

    /**
     * Priority 1 selects the main thread's stack and ignores the name. Otherwise the first live
     * thread whose name equals threadName is used; an empty or null name, no match or any error
     * yields an empty string.
     */
    private String getJavaStackString(String threadName, int priority) {
        if (priority == 1 && Looper.getMainLooper() != null) {
            Thread mainThread = Looper.getMainLooper().getThread();
            if (mainThread != null) {
                StackTraceElement[] stackTraceElements = mainThread.getStackTrace();
                return stackToStr(stackTraceElements);
            }
        }
        try {
            Set<Thread> keys = Thread.getAllStackTraces().keySet();
            if (keys != null) {
                for (Thread key : keys) {
                    if (!TextUtils.isEmpty(threadName) && threadName.equals(key.getName())) {
                        StackTraceElement[] stackTraceElements = key.getStackTrace();
                        return stackToStr(stackTraceElements);
                    }
                }
            }

        } catch (Throwable e) {
        }
        return "";
    }


    /**
     * @param signal     信号
     * @param nativeInfo java栈以及寄存器等信息
     * @param threadName 线程名
     * @param priority   优先级
     * @return 处理结果
     */
    @Keep
    public int onNativeCrashed(int signal, String nativeInfo, String threadName, int priority) {
        // The Java stack is read at the moment of this call, from the thread chosen by
        // getJavaStackString.
        String javaInfo = getJavaStackString(threadName, priority);
        StringBuilder sb = new StringBuilder();
        // A newline goes between the two parts only when the native text lacks a trailing one: a
        // report "frame0" gets a newline added before the Java lines, while "frame0" with a
        // trailing newline is used as is. A null or empty report leaves just the Java stack.
        if (nativeInfo != null && nativeInfo.length() > 0) {
            if (nativeInfo.endsWith("\n")) {
                sb.append(nativeInfo).append(javaInfo);
            } else {
                sb.append(nativeInfo).append("\n").append(javaInfo);
            }
        } else {
            sb.append(javaInfo);
        }
        // A crash inside the finalizer daemon's doFinalize gets the name of the object being
        // finalized appended, when reflection can read it.
        if (javaInfo.contains("java.lang.Daemons$FinalizerDaemon.doFinalize")) {
            String objName = getCurrentFinalizingObjectName();
            if (!TextUtils.isEmpty(objName)) {
                sb.append("\n").append("finalizingObject Name: ").append(objName);
            }
        }
        // The Throwable only carries the message, because its own stack is that of this method; it
        // is printed before the listener is called.
        Throwable throwable = new Throwable(sb.toString());
        throwable.printStackTrace();
        if (exceptionListener != null) {
            exceptionListener.onNativeCrash(signal, threadName, Thread.currentThread(), throwable);
        }
        // The same value, 66, is returned whether or not a listener is set.
        return 66;
    }


    /**
     * Reads the daemon's static INSTANCE and its finalizingObject field by reflection. When a
     * field is absent, access fails or no object is being finalized, the failure is logged and
     * null is returned.
     */
    private String getCurrentFinalizingObjectName() {
        String result = null;
        try {
            Class cl = Class.forName("java.lang.Daemons$FinalizerDaemon");
            Field instance = cl.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object o = instance.get(null);
            Field finalizingObject = cl.getDeclaredField("finalizingObject");
            finalizingObject.setAccessible(true);
            Object obj = finalizingObject.get(o);
            result = obj.toString();
        } catch (Throwable e) {
            Log.i("FinalizerDaemon", "onNativeCrashed: " + e);
        }
        return result;
    }
}
