/*
 * Checks once, at class initialization, whether the process's package manager object is a dynamic
 * proxy whose handler class name contains two Base64-encoded markers, and stores the outcome in
 * pmsinfo.
 */
package com.meituan.android.common.pmsprotector;

import android.util.Base64;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PMSProtector {

    /**
     * Starts at 0 and becomes 3 only when a matching proxy handler is found; nothing here resets
     * it.
     */
    private static int pmsinfo = 0;


    /**
     * pmsinfo标识PMS以获取的状态
     * <p>
     * 0 - 不存在问题
     * 3 - 挂钩了PMS
     */

    static{
        b.a("45d31d770300ee313cd172b2d46f4213");
        lsPMS();
    }

    /**
     * 检查PMS
     */
    public static void lsPMS() {

        try {
            Class<?> cls = Class.forName(new String(Base64.decode("YW5kcm9pZC5hcHAuQWN0aXZpdHlUaHJlYWQ=", Base64.DEFAULT)));
            Method method_ = cls.getDeclaredMethod("currentActivityThread");
            Object sActivityThread = method_.invoke(null);
            Field field_ = cls.getDeclaredField(new String(Base64.decode("c1BhY2thZ2VNYW5hZ2Vy", Base64.DEFAULT)));
            field_.setAccessible(true);
            Object packagemanager = field_.get(sActivityThread);
            // Only a java.lang.reflect.Proxy has an invocation handler to inspect; any other
            // object leaves the flag at 0.
            if (packagemanager instanceof Proxy) {
                Object invocationHandler = Proxy.getInvocationHandler(packagemanager);
                String classname = invocationHandler.getClass().getName();
                if (classname.length() > 0 && classname.contains(new String(Base64.decode("dmlydHVhbA==", Base64.DEFAULT))) && classname.contains(new String(Base64.decode("aG9vaw==", Base64.DEFAULT)))) {
                    pmsinfo = 3;
                }


            }

        } catch (Throwable ex) {
            // A missing class, method or field is logged here and leaves pmsinfo unchanged.
            DFPLog.error(ex);
        }
    }
}
