package com.dianping.shield.node.processor;

/**
 * Told when an asynchronous processor has done its work on the data it was given; true stops the
 * processors after it.
 */
public interface OnAsyncProcessorFinishListener {
    void onDataHandleComplete(boolean interrupt);
}
