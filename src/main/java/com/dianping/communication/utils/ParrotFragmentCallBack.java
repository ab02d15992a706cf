/*
 * Lets a listener receive a fragment's pause and resume events.
 */
package com.dianping.communication.utils;

public interface ParrotFragmentCallBack {
    /**
     * fragment的onpause事件
     */
    void fragmentPause();

    /**
     * fragment的onResume事件
     */
    void fragmentResume();
}
