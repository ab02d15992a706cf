/*
 * Callback that reports a routing outcome as an integer result code and a message.
 */
package com.meituan.doraemon.api.router;

/**
 * 回调
 */
public interface IRouterCallback {

    public void onComplete(int resultCode, String message);
}
