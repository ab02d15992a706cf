package com.dianping.shield.node.processor;

/**
 * The exposure state of one element: how many times it has been exposed, and the exposure that
 * waits for the element's stay time to pass.
 */
public class ExposeMoveStatusEventInfoHolder {
    public int exposedCount;
    public Runnable pendingExpose;
}
