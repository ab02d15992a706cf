package com.dianping.shield.dynamic.template

import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.node.processor.AsyncProcessor
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener

/**
 * Computes the inputs of a painting's changed view items through the compute processors of the
 * module's engine, one after another, then hands the names of the scripts that failed to the
 * painting's callback. Without processors (no engine yet) nothing is computed.
 */
open class DynamicComputeTemplate {

    /** The compute processors of the module's engine, in the order they run. */
    var computeProcessors: List<AsyncProcessor>? = null

    fun compute(diffViewItems: ArrayList<IDynamicModuleViewItem>, callback: (Set<String>) -> Unit) {
        val errorSet = HashSet<String>()
        val processors = computeProcessors?.filterIsInstance<InputComputeProcessor>() ?: emptyList()
        if (diffViewItems.isEmpty() || processors.isEmpty()) {
            callback(errorSet)
            return
        }
        runFrom(0, processors, diffViewItems, errorSet, callback)
    }

    private fun runFrom(index: Int, processors: List<InputComputeProcessor>, diffViewItems: List<IDynamicModuleViewItem>,
                        errorSet: MutableSet<String>, callback: (Set<String>) -> Unit) {
        if (index >= processors.size) {
            callback(errorSet)
            return
        }
        processors[index].computeInput(object : OnAsyncProcessorFinishListener {
            override fun onDataHandleComplete(interrupt: Boolean) {
                if (interrupt) {
                    callback(errorSet)
                } else {
                    runFrom(index + 1, processors, diffViewItems, errorSet, callback)
                }
            }
        }, diffViewItems, errorSet)
    }
}
