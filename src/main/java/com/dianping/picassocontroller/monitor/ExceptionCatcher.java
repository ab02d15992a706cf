/*
 * Callback interface through which an implementer receives caught exceptions.
 */
package com.dianping.picassocontroller.monitor;

public interface ExceptionCatcher {
    void onException(Exception e);
}
