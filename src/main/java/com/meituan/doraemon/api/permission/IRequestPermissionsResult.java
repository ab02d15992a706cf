/*
 * Implemented by chain managers that need system permission results; APIPermissionsManager
 * forwards each result to them while the activity is still alive.
 */
package com.meituan.doraemon.api.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * 鉴权子模块用来处理系统权限回调的接口
 */
public interface IRequestPermissionsResult {
    void onRequestPermissionsResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
