/*
 * Three process states, each holding a private number from 0 to 2.
 */
package com.meituan.doraemon.process;

public enum  MCProcessState {
    PENDING(0), PRELOAD(1), BIND(2);

    private int state;

    private MCProcessState(int state) {
        this.state = state;
    }
}
