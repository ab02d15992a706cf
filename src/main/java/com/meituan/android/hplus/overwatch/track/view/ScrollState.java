package com.meituan.android.hplus.overwatch.track.view;

/**
 * Scroll state
 */
public enum ScrollState {

    /**
     * User is actively dragging views.
     */
    DRAG,

    /**
     * View has been flung.
     */
    FLING,

    /**
     * View idle.
     */
    IDLE,

    /**
     * Undecided scroll state.
     */
    UNDECIDED,
}
