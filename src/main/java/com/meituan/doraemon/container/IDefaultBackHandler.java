/*
 * Lets a page trigger the host's standard back-press handling.
 */
package com.meituan.doraemon.container;

public interface IDefaultBackHandler {
    void invokeDefaultOnBackPressed();
}
