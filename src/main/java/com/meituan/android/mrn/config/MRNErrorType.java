/*
 * Enumerates loader failure kinds, each with a fixed integer code from 1 to 6 that getErrorCode
 * returns.
 */
package com.meituan.android.mrn.config;

public enum MRNErrorType {

    //常规
    ERROR_CREATE_INSTANCE(1),//初始化CatalystInstance失败
    ERROR_SO_LOAD(2),//so库加载失败
    ERROR_UNZIPFAIL(3),//创建currentbundle 缓存失败
    ERROR_JS_BUSINESS(4), //js执行错误
    ERROR_JS_LOAD(5),//jsbundle文件加载失败
    ERROR_LOADING_TIMEOUT(6); //开始加载但没后续回调的情况

    private final int errorCode;

    MRNErrorType(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
