/*
 * Sets a window type on LayoutParams, remapping the overlay types that Android 8.0 (O) no longer
 * allows for app windows.
 */
package com.dianping.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.WindowManager.LayoutParams;

import com.meituan.android.paladin.b;

/**
 * <pre>
 *     desc   : WindowManager.LayoutParams相关工具类
 * </pre>
 */
public class WindowManagerLayoutParamsUtils {

    static {
        b.a("035a06c3c15ef0895c67c6166b1c7e9b");
    }

    /**
     * 设置TYPE的统一方法，兼容8.0以上版本
     * @param type 需要设置的类型
     */
    public static void setType(@NonNull LayoutParams layoutParams, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, each of these five legacy types becomes TYPE_APPLICATION_OVERLAY. All
            // other types, and every type on older versions, pass through unchanged.
            if (type == LayoutParams.TYPE_SYSTEM_ALERT
                    || type == LayoutParams.TYPE_SYSTEM_OVERLAY
                    || type == LayoutParams.TYPE_PHONE
                    || type == LayoutParams.TYPE_PRIORITY_PHONE
                    || type == LayoutParams.TYPE_SYSTEM_ERROR) {
                type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        // A null argument makes the call a no-op.
        if (layoutParams != null) {
            layoutParams.type = type;
        }
    }

}
