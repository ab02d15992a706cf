/*
 * Static entry points for login. Hook registration and custom login forward to V2SdkDelegate,
 * while execLogin starts the given activity by itself. Every method is marked for the main thread.
 */
package com.meituan.epassport;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.epassport.plugins.callbacks.EpassportAccountLoginHook;

public class EpassportSDKV2 {

    static {
        b.a("2e5b2d87761a85c28cc7660ce352da35");
    }

    @MainThread
    public static void registerLoginHook(EpassportAccountLoginHook hook) {
        V2SdkDelegate.getInstance().registerLoginHook(hook);
    }

    @MainThread
    public static void unregisterLoginHook() {
        V2SdkDelegate.getInstance().unregisterLoginHook();
    }

    /**
     * 只要客户接入该方法，那么SDK会清除当前用户登录态<br>
     *
     * @param flags   <code>Intent</code>启动flag,比如可以指定<code>Intent.FLAG_ACTIVITY_CLEAR_TOP</code>来删除当前栈的所有<code>Activity</code><br>
     *                传-1时不设置
     */
    @MainThread
    public static void execCustomLogin(Context context, Class<? extends FragmentActivity> clz, int flags) throws EpassportException {
        // Clears the stored user before starting clz, and raises EpassportException for a null
        // context.
        V2SdkDelegate.getInstance().execCustomLogin(context, clz, flags);
    }

    /**
     * 以默认的方式拉起登录页面<br>
     * 此时会清除当前任务栈
     */
    @MainThread
    public static void execLogin(Context context, Class<? extends FragmentActivity> clz) {
        // Unlike execCustomLogin, this method raises an unchecked RuntimeException for a null
        // context and does not clear the stored user.
        if (context == null) {
            throw new RuntimeException(" context cannot be null.");
        }

        Intent intent = new Intent(context, clz);
        // NEW_TASK together with CLEAR_TASK starts clz as the root of a fresh task and removes the
        // activities that were there before.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
