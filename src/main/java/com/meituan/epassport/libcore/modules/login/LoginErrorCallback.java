/*
 * Callback contract that reports a login error as a numeric code and message.
 */
package com.meituan.epassport.libcore.modules.login;

@Deprecated
public interface LoginErrorCallback {
    void onError(int code, String msg);
}
