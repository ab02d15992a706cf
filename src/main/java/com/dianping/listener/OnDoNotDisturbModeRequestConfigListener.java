/*
 * Reports the outcome of a request through two no-argument callbacks, one for failure and one for
 * success.
 */
package com.dianping.listener;

public interface OnDoNotDisturbModeRequestConfigListener {
    void requestFailed();

    void requestSuccess();
}
