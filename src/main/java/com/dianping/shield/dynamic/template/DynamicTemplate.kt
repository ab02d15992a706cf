package com.dianping.shield.dynamic.template

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.ComputeViewInputListener
import com.dianping.shield.dynamic.protocols.ComputingItem
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.node.processor.CellProcessor
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener
import rx.Observable

/**
 * Computes items again through one processor of the module's engine: render emits, once the
 * processor is done, the names of the scripts that failed. A processor that computes no input
 * (not an InputComputeProcessor) leaves the items as they are.
 */
class DynamicTemplate(private val processor: CellProcessor) {

    fun render(items: ArrayList<ComputingItem>): Observable<Set<String>> {
        return Observable.create { subscriber ->
            val errors = HashSet<String>()
            val computeProcessor = processor as? InputComputeProcessor
            if (computeProcessor == null) {
                subscriber.onNext(errors)
                subscriber.onCompleted()
                return@create
            }
            val viewItems = items.map { item ->
                object : IDynamicModuleViewItem {
                    override fun getViewItemData(): DynamicModuleViewItemData = item.viewItemData

                    override fun setComputeViewInputListener(listener: ComputeViewInputListener?) {
                        item.viewItemData.computeViewInputListener = listener
                    }
                }
            }
            computeProcessor.computeInput(object : OnAsyncProcessorFinishListener {
                override fun onDataHandleComplete(interrupt: Boolean) {
                    subscriber.onNext(errors)
                    subscriber.onCompleted()
                }
            }, viewItems, errors)
        }
    }
}
