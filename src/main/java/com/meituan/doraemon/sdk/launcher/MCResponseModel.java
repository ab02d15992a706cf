package com.meituan.doraemon.sdk.launcher;

/**
 * The answer of /api/miniprogram/getMiniProgram as BusinessLauncher.requestData hands it on.
 */
public class MCResponseModel {
}
