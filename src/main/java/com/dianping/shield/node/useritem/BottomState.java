/*
 * Three positions of a bottom element relative to the list's end.
 */
package com.dianping.shield.node.useritem;

public enum BottomState {
    /**
     * mBottom没在列表底部
     */
    NORMAL,
    /**
     * mBottom在列表底部
     */
    BOTTOM,
    /**
     * 拉动到底部
     */
    ENDING
}
