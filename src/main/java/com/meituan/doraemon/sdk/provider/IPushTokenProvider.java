/*
 * Declares one getter through which callers obtain a push token string.
 */
package com.meituan.doraemon.sdk.provider;

public interface IPushTokenProvider {
    String getPushToken();
}
