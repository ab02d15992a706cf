package com.dianping.picassomodule.processor.picasso

import android.content.Context
import android.text.TextUtils
import com.dianping.picasso.rx.PicassoSubscriber
import com.dianping.picasso.rx.PicassoSubscription
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.picassomodule.objects.PicassoImportedInput
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener

/**
 * Lays out the child view controllers a host paints into its items (the imported inputs the items
 * hold): each input is laid out by its controller, the host's own when it has none; the names of
 * the children that gave no model go into the painting's error set.
 */
class PicassoHostProcessor(private val context: Context, private val hostContainer: Any) : InputComputeProcessor() {

    private var subscription: PicassoSubscription? = null

    override fun computeInput(listener: OnAsyncProcessorFinishListener,
                              diffViewItems: List<IDynamicModuleViewItem>,
                              paintingErrorSet: MutableSet<String>) {
        subscription?.unsubscribe()
        val host = (hostContainer as? DynamicChassisInterface)?.dynamicHost as? PicassoHostWrapper
        val inputs = diffViewItems.mapNotNull { it.viewItemData?.viewData?.viewInput as? PicassoImportedInput }
                .onEach { if (it.viewController == null) it.viewController = host }
                .filter { it.viewController != null }
                .toTypedArray()
        val observable = PicassoImportedInput.loadInputs(context, inputs)
        if (observable == null) {
            listener.onDataHandleComplete(false)
            return
        }
        subscription = observable.subscribe(object : PicassoSubscriber<List<PicassoImportedInput>> {
            override fun onNext(laidOut: List<PicassoImportedInput>) {
                laidOut.filter { !it.hasModel && !TextUtils.isEmpty(it.name) }.forEach { paintingErrorSet.add(it.name) }
            }

            override fun onCompleted() {
                listener.onDataHandleComplete(false)
            }

            override fun onError(e: Throwable) {
                listener.onDataHandleComplete(false)
            }
        })
    }
}
