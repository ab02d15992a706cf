/*
 * Three positions of a top element relative to the list's start.
 */
package com.dianping.shield.node.useritem;

public enum TopState {
    /**
     * mTop没在列表顶部
     */
    NORMAL,
    /**
     * 在列表顶部
     */
    TOP,
    /**
     * 拉动到顶部
     */
    ENDING
}
