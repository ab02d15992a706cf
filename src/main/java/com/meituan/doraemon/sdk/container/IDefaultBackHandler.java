/*
 * Declares one callback that runs the default back-press behavior.
 */
package com.meituan.doraemon.sdk.container;

public interface IDefaultBackHandler {
    void invokeDefaultOnBackPressed();
}
