/*
 * Sets the type of a window's LayoutParams; on Android 8.0 and later it replaces the phone,
 * priority phone, system alert, system overlay and system error types with
 * TYPE_APPLICATION_OVERLAY.
 */
package com.dianping.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.WindowManager;

public class WindowTypeHelper {

    static {
        com.meituan.android.paladin.b.a("035a06c3c15ef0895c67c6166b1c7e9b");
    }

    /**
     * 兼容替换WindowManager.LayoutParams的类型
     * 即：如果api>=26，则将类型为 TYPE_PHONE/TYPE_PRIORITY_PHONE/TYPE_SYSTEM_ALERT/
     * TYPE_SYSTEM_OVERLAY/TYPE_SYSTEM_ERROR的类型，设置为 TYPE_APPLICATION_OVERLAY
     * @param params 当前的LayoutParams
     * @param type   类型，比如WindowManager.LayoutParams.TYPE_PHONE 等
     */
    public static void setWindowType(@NonNull WindowManager.LayoutParams params, int type){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){ //8.0+
            if (type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR ||
                    type == WindowManager.LayoutParams.TYPE_PHONE ||
                    type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ||
                    type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY ||
                    type == WindowManager.LayoutParams.TYPE_PRIORITY_PHONE) {
                // Other types, and all types on versions below 8.0, pass through unchanged.
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }
        // A null params leaves nothing to set, and the method returns without doing anything.
        if(params != null){
            params.type = type;
        }
    }
}
