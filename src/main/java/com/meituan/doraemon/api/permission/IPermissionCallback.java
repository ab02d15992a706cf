/*
 * Receives one request's outcome: a granted method name, or an error code and message.
 */
package com.meituan.doraemon.api.permission;

/**
 * MC科学包-API鉴权回调接口定义类
 */
public interface IPermissionCallback {

    void onGranted(String methodName);

    void onDenied(int errorCode, String errorMessage);
}
