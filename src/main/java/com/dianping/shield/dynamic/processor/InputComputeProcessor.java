package com.dianping.shield.dynamic.processor;

import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.node.processor.AsyncProcessor;
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener;

import java.util.List;
import java.util.Set;

/**
 * Computes the input of the view items of its engine's view type (their size and content, from
 * their script and data), then tells the listener; the names of scripts that failed go into the
 * painting's error set.
 */
public abstract class InputComputeProcessor extends AsyncProcessor {

    public abstract void computeInput(OnAsyncProcessorFinishListener listener,
                                      List<IDynamicModuleViewItem> diffViewItems,
                                      Set<String> paintingErrorSet);
}
