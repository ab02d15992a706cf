/*
 * Holds process-wide state for device id handling in static fields: a supported flag, a single
 * instance, an IdStore, three listeners, a lock object, a HandlerThread with its Handler, and four
 * cached id strings. Every method is native, so how these fields are filled and read cannot be
 * seen from Java.
 */
package com.bun.miitmdid.supplier.store;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

// The logic of this class is implemented in native code.
public class DeviceIdManager {
    private static boolean supported;
    private static DeviceIdManager instance;
    private static IdStore idStore;
    private static IdListener firstListener;
    private static IdListener secondListener;
    private static IdListener thirdListener;
    /**
     * Created when the class loads, so it is non-null before any native method runs.
     */
    private static Object lock = new Object();
    /**
     * Both the thread and its handler start as null.
     */
    private static HandlerThread handlerThread = null;
    private static Handler handler = null;
    private static String firstId = null;
    private static String secondId = null;
    private static String thirdId = null;
    private static String fourthId = null;

    /**
     * The private constructor stops other classes from creating instances; a(Context) is the
     * static method that hands one out.
     */
    private DeviceIdManager() {}

    public static native DeviceIdManager a(Context context);

    public static native String a(String key, String defaultValue);

    private static native void a(Context context, int type, String value);

    private native void b(int type, String value);

    static native String access$4400(String key);

    public static native void c();

    static native IdStore access$4600();

    static native Object access$4800();

    private static native void f();

    public native String a(String key);

    public native void a(int type, String value);

    public native boolean a();

    public native String b();

    public native String b(String key);
}
