/*
 * Implemented by managers that need the system permission dialog results forwarded to them.
 */
package com.meituan.doraemon.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface IRequestPermissionsResult {
    void onRequestPermissionsResult(@NonNull final Activity activity, @NonNull int requestCodeA, @NonNull String[] permissions, @NonNull int[] grantResults);
}
