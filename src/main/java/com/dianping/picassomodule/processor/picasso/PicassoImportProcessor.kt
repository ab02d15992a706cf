/*
 * Prepares and starts loading inputs for the view items of the imported Picasso VC type.
 * computeInput filters the diff items and, when there are any, builds one PicassoImportedInput per
 * item in the same order. It then starts a batch load and subscribes an ImportSubscriber, which
 * writes the results back and completes the listener. Module content is looked up by jsName in the
 * shared dictionary, and in debuggable builds the file manager's content replaces it when
 * non-empty.
 */
package com.dianping.picassomodule.processor.picasso

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dianping.picasso.PicassoManager
import com.dianping.picasso.rx.PicassoObservable
import com.dianping.picasso.rx.PicassoSubscription
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.picassomodule.objects.PicassoImportedInput
import com.dianping.picassomodule.utils.PicassoFileManager
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener
import org.json.JSONException
import org.json.JSONObject

class PicassoImportProcessor(
    private val context: Context,
    mPicassoJsNameContentDic: MutableMap<String, String>,
    private val hostContainer: Any
) : InputComputeProcessor() {

    private val jsNameContentDic: MutableMap<String, String> = mPicassoJsNameContentDic

    /**
     * Keeps the subscription from the latest computeInput call.
     */
    private var subscription: PicassoSubscription? = null

    override fun computeInput(
        listener: OnAsyncProcessorFinishListener,
        diffViewItems: List<com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem>,
        paintingErrorSet: MutableSet<String>
    ) {
        val needRefreshCellObjects = DMViewUtils.filterViewItemByViewType(
            diffViewItems,
            DMConstant.DynamicModuleViewType.PicassoVCImportedView
        )

        if (needRefreshCellObjects.isEmpty()) {
            // With nothing to import, the listener is still notified, so the asynchronous step
            // ends without loading.
            listener.onDataHandleComplete(false)
            return
        }

        val inputs = buildInputs(needRefreshCellObjects)

        val observable: PicassoObservable<List<PicassoImportedInput>>? = PicassoImportedInput.loadInputsBatch(context, inputs)
        // If loadInputsBatch returns null, nothing is subscribed and the listener is not called
        // from here.
        subscription = observable?.subscribe(
            ImportSubscriber(listener, inputs, needRefreshCellObjects, paintingErrorSet)
        )
    }

    private fun buildInputs(needRefreshCellObjects: List<com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem>): Array<PicassoImportedInput?>? {
        // Returns null only for an empty list, which computeInput already excludes. Otherwise the
        // array lines up with needRefreshCellObjects by index.
        if (needRefreshCellObjects.isEmpty()) return null
        val inputs = arrayOfNulls<PicassoImportedInput>(needRefreshCellObjects.size).apply {
            for (index in indices) {
                // Every slot gets a fresh object, so the non-null assertion below holds.
                this[index] = PicassoImportedInput()
            }
        }

        for ((index, input) in inputs.withIndex()) {
            input!!.name = needRefreshCellObjects[index].viewItemData?.jsName
            input.width = needRefreshCellObjects[index].viewItemData.width
            input.height = needRefreshCellObjects[index].viewItemData.height
            // This is null when the name has no entry in the dictionary.
            input.moduleName = jsNameContentDic[input.name]
            if (PicassoManager.isDebuggable()) {
                val content = PicassoFileManager.getInstance()
                    .getContent(
                        input.name
                    )
                if (!TextUtils.isEmpty(content)) {
                    input.moduleName = content
                }
                // Only logs; an input without a module name is still sent to the batch load.
                if (TextUtils.isEmpty(input.moduleName) && !TextUtils.isEmpty(input.name)) {
                    Log.i(
						"picassomodule", "pmlog---failed to fetch file:" + input.name)
                }
            }

            // View data and view context are packed into one JSON string
            val componentName = JSONObject()
            try {
                // Empty jsonData becomes an empty object, and optInt then yields 0 for vcId. For
                // example, {"vcId":3} gives vcId 3 and a component string of
                // {"viewData":{"vcId":3},"viewContext":...}.
                val viewData =
                    if (TextUtils.isEmpty(needRefreshCellObjects[index].viewItemData?.jsonData)) JSONObject() else JSONObject(
                        needRefreshCellObjects[index].viewItemData?.jsonData
                    )
                input.vcId = viewData.optInt("vcId")
                componentName.put("viewData", viewData)
                componentName.put("viewContext", needRefreshCellObjects[index].viewItemData?.jsContextInject)
            } catch (ignored: JSONException) {
            }

            // If jsonData was malformed, the caught exception leaves componentName as {} and vcId
            // unchanged.
            input.componentName = componentName.toString()

            // onLoad runs on each item while its input is built, before the batch load starts.
            needRefreshCellObjects[index].viewItemData?.onLoad()

            // viewController is set only when the host's dynamic host is a PicassoHostWrapper;
            // otherwise it is left unset.
            if (hostContainer is DynamicChassisInterface) {
                if (hostContainer.getDynamicHost() is PicassoHostWrapper) {
                    input.viewController =
                        hostContainer.getDynamicHost() as PicassoHostWrapper
                }
            }
        }

        return inputs
    }
}
