package com.dianping.shield.node.processor;

/**
 * A processor whose work ends later (a script engine computing views): it tells its
 * OnAsyncProcessorFinishListener when it is done.
 */
public abstract class AsyncProcessor extends CellProcessor {
}
