/*
 * Runs the Picasso script side of a dynamic chassis. On create it injects the shared bundle;
 * initScript then derives the module key, group name and js name from the host name, and either
 * reloads the host from values encoded in the js name or fetches the group's scripts
 * asynchronously. Fetched scripts go into mPicassoJsNameContentDic, and the one named mJsName is
 * handed to the reload callback. Resume and pause decide whether debug file changes apply, destroy
 * cancels subscriptions, and the request, fetch and painting callbacks forward to the performance
 * monitor.
 */
package com.dianping.picassomodule.env

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.dianping.picasso.PicassoManager
import com.dianping.picassoclient.PicassoClient
import com.dianping.picassoclient.model.PicassoJsResultModel
import com.dianping.picassoclient.model.PicassoRequestParameter
import com.dianping.picassocontroller.debug.DebugManager
import com.dianping.picassocontroller.vc.PicassoVCInput
import com.dianping.picassomodule.processor.InputComputeProcessorHolder
import com.dianping.picassomodule.processor.picasso.PicassoImportedInputComputeProcessor
import com.dianping.picassomodule.processor.picasso.PicassoInputComputeProcessor
import com.dianping.picassomodule.processor.picasso.PicassoVCInputComputeProcessor
import com.dianping.picassomodule.utils.PMPerformanceMonitor
import com.dianping.picassomodule.utils.PicassoDebugData
import com.dianping.picassomodule.utils.PicassoModuleDebug
import com.dianping.picassomodule.utils.PicassoModuleUtils
import com.dianping.shield.dynamic.env.DynamicAgentHostReloadCallback
import com.dianping.shield.dynamic.env.DynamicExecutorInterface
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.DynamicLoadInterface
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.monitor.ShieldSpeedData
import com.dianping.shield.monitor.ShieldSpeedStep
import com.dianping.shield.node.processor.AsyncProcessor
import com.meituan.android.paladin.b

import org.json.JSONObject

import rx.Subscription

class PicassoExecutor(private val dynamicChassis: DynamicChassisInterface) : PMPerformanceMonitor.RequestCallback, DynamicExecutorInterface {

    private var hostReloadCallback: DynamicAgentHostReloadCallback? = null
    /**
     * Kept so onChassisDestory can cancel a fetch that is still in flight.
     */
    private var loadJsSubscription: Subscription? = null

    private var mGroupName: String? = null

    var moduleKey: String? = null

    var mJsName: String? = null
    /**
     * Maps a script's base name (path without directories or extension) to its content; the same
     * map instance is passed to processorHolder at construction.
     */
    var mPicassoJsNameContentDic: MutableMap<String, String> = HashMap()

    var mPerformanceMonitor: PMPerformanceMonitor? = null
    /**
     * Set while a fetch is pending so repeated refreshScript calls start no second request; both
     * fetch callbacks reset it.
     */
    private var disableJSRequest = false
    /**
     * True between onChassisResume and onChassisPause; debug file-change events are dropped while
     * false.
     */
    private var isChassisActive = false

    private var mDebugSubscription: Subscription? = null

    private var context: Context? = null
    /**
     * Built during construction, so hostContext must already be non-null or the !! throws.
     */
    var processorHolder: InputComputeProcessorHolder = InputComputeProcessorHolder(dynamicChassis.hostContext!!, dynamicChassis, mPicassoJsNameContentDic)

    companion object {
        init {
            b.a("deaa15c257e21fdf557748d4b1e3a294")
        }
    }

    // The js name carries the host parameters in its last "___"-separated parts
    private fun setupImportedMode() {
        mJsName?.let {
            // Needs at least four parts and takes the second- and third-last, e.g.
            // "m___n___p___7___q" gives ["p","7"], so reloadHost(mJsName, "p", 7); the second
            // value must parse as an Int or toInt throws.
            it.split("___").takeIf { it.size >= 4 }?.run {
                subList(size - 3, size - 1)
            }?.run {
                if(isNotEmpty() && size == 2) {
                    hostReloadCallback?.reloadHost(mJsName, get(0), get(1).toInt())
                }
            }
        }
    }

    override fun onChassisCreate() {
        context = dynamicChassis.hostContext
        // The loader keeps its own injected flag, so later chassis creations skip the asset read
        // once it is set.
        PicassoModuleBundleLoader.injectBundle(context)
    }

    override fun initScript() {
        // Must run first: moduleKey, mGroupName and mJsName all come from here.
        setupPicassoEnvironment(dynamicChassis.hostName)

        // Without a module key nothing is loaded, and no monitor or debug subscription is set up.
        if (moduleKey.isNullOrEmpty()) {
            return
        }

        // context is only set in onChassisCreate; if that has not run, no monitor exists and every
        // monitor callback below does nothing.
        context?.let {
            mPerformanceMonitor = PMPerformanceMonitor(it, mJsName, mGroupName)
        }
        mPerformanceMonitor?.start()

        // Imported modules skip the network fetch and reload from values parsed out of the js
        // name.
        if (moduleKey?.startsWith("GCPicassoImportedModule") == true) {
            setupImportedMode()
        } else {
            refreshScript()
        }

        //loadScriptLiveFile
        if (PicassoManager.isDebuggable()) {
            // Live file changes apply only while the chassis is active, to this executor and to
            // the shared debug helper.
            mDebugSubscription = DebugManager.getInstance().getFileChangeObservable().subscribe { jsonObject ->
                val picassoDebugData: PicassoDebugData = PicassoDebugData.parseFromJson(jsonObject)
                if (isChassisActive) {
                    picassoJSFileChanged(picassoDebugData)
                    PicassoModuleDebug.getInstance().picassoJSFileChanged(picassoDebugData)
                }
            }
        }
    }

    override fun refreshScript() {
        if (!disableJSRequest) {
            disableJSRequest = true
            queryJSContent()
        }
    }

    override fun setReloadHostCallback(hostReloadCallback: DynamicAgentHostReloadCallback?) {
        this.hostReloadCallback = hostReloadCallback
    }

    override fun onChassisResume() {
        isChassisActive = true
    }

    override fun onChassisPause() {
        isChassisActive = false
    }

    override fun onChassisDestory() {
        processorHolder.destroy()
        if (loadJsSubscription != null) {
            loadJsSubscription!!.unsubscribe()
            loadJsSubscription = null
        }
        if (mDebugSubscription != null) {
            mDebugSubscription!!.unsubscribe()
            mDebugSubscription = null
        }
        mPicassoJsNameContentDic.clear()
        context = null
    }

    /**
     * Returns the three processor kinds in a fixed order, omitting any the holder does not
     * provide; the list itself is never null.
     */
    override fun getComputeProcessors(): ArrayList<AsyncProcessor>? {
        val arrayList = ArrayList<AsyncProcessor>()
        processorHolder.getProcessor(PicassoInputComputeProcessor::class.java)?.let { arrayList.add(it) }
        processorHolder.getProcessor(PicassoVCInputComputeProcessor::class.java)?.let { arrayList.add(it) }
        processorHolder.getProcessor(PicassoImportedInputComputeProcessor::class.java)?.let { arrayList.add(it) }
        return arrayList
    }

    /**
     * Only PicassoVCInput views get the event; optString gives "" for a missing "method" and
     * optJSONObject gives null for a missing "data".
     */
    override fun sendEvent(viewItem: IDynamicModuleViewItem, viewSendEventInfo: JSONObject) {
        (viewItem.viewItemData?.viewData?.viewInput as? PicassoVCInput)?.callVCMethod(viewSendEventInfo.optString("method"), viewSendEventInfo.optJSONObject("data"))
    }

    private fun setupPicassoEnvironment(hostName: String?) {
        hostName.let {
            // E.g. a key "dir/sub/foo.js&x=1" gives group "dir/sub/foo.js" and js name "foo";
            // without "&", substringBefore keeps the whole key.
            moduleKey = DMUtils.getModuleKeyByHostName(hostName)
            mGroupName = moduleKey
            mGroupName = mGroupName?.substringBefore("&")
            var jsName = mGroupName?.split("/")?.lastOrNull()?.split(".")?.firstOrNull()
            mJsName = jsName
        }
    }

    private fun queryJSContent() {
        // With no group name there is nothing to fetch, but onLoadCompleted is still signalled.
        if (mGroupName != null && mGroupName!!.isNotEmpty()) {
            // Times the fetch up to its first result and tags it with the model's sourceType as
            // "cache".
            val speedData = ShieldSpeedData.obtain(PicassoModuleUtils.getSpeedKeyByHost(dynamicChassis, "queryJS"), 2).startEvent()

            loadJsSubscription = PicassoClient.instance().getPicassoJsWithParametersAsync(PicassoRequestParameter(mGroupName, null, null)).subscribe({ model: PicassoJsResultModel ->
                speedData.addEvent(ShieldSpeedStep.SHIELD_STEP_FIRST.step).addExtraInfo("cache", model.sourceType.toString()).send()

                val js = model.js
                updatePicassoJsNameContentDic(js)

                // Null when the fetched map has no entry for mJsName; reloadHost receives it
                // anyway.
                var jsFile = mJsName?.let { mPicassoJsNameContentDic[it] }
                mPerformanceMonitor?.fetchModuleJsSuccess()
                // In debuggable builds, a non-empty debug script registered under the same name
                // replaces the fetched one.
                if (PicassoManager.isDebuggable()) {
                    val tmp = PicassoModuleDebug.getInstance().debugJsForName(mJsName)
                    if (!TextUtils.isEmpty(tmp)) {
                        jsFile = tmp
                    }
                }

                hostReloadCallback?.reloadHost(jsFile, mJsName)

                // Cleared only after the reload, so the next refreshScript fetches again.
                disableJSRequest = false

            }, { throwable ->
                disableJSRequest = false
                (dynamicChassis as? DynamicLoadInterface)?.onLoadCompleted()
                Log.e("picassomodule", "pmlog--load failed:" + mGroupName + " ---" + throwable.message)
            })
        } else {
            (dynamicChassis as? DynamicLoadInterface)?.onLoadCompleted()
        }
    }


    // Keys are file paths; contents are stored under the file's base name
    fun updatePicassoJsNameContentDic(picassoJsNameContentMap: Map<String, String>) {
        // E.g. "a/b/foo.bundle.js" is stored as "foo", and "a/b/" as "b" since trailing empty
        // segments are dropped; keys sharing a base name overwrite each other in the map's
        // iteration order.
        picassoJsNameContentMap.forEach { (key, _) ->
            key.split("/").dropLastWhile { it.isEmpty() }.lastOrNull()?.split(".")?.dropLastWhile { it.isEmpty() }?.firstOrNull()?.let { name ->
                picassoJsNameContentMap[key]?.let { content ->
                    mPicassoJsNameContentDic[name] = content
                }
            }
        }
    }

    private fun picassoJSFileChanged(debugData: PicassoDebugData) {
        Log.i("debug", "debug---picassoJSFileChanged")
        val jsName = debugData.layoutFileName
        // Empty file names are ignored, and only a change to the file named mJsName reloads the
        // host.
        if (!TextUtils.isEmpty(jsName)) {
            val jsFile = debugData.content
            if (mJsName == jsName) {
                hostReloadCallback?.reloadHost(jsFile, mJsName)
            }
        }
    }

    override fun onRequestStart(url: String) {
        mPerformanceMonitor?.requestStart(url)
    }

    override fun onRequestSuccess(url: String) {
        mPerformanceMonitor?.requestSuccess(url)
    }

    override fun onRequestFail(url: String) {
        mPerformanceMonitor?.requestFail(url)
    }

    override fun onFetchJsStart() {
        mPerformanceMonitor?.fetchJsStart()
    }

    override fun onFetchJsSuccess() {
        mPerformanceMonitor?.fetchJsSuccess()
    }

    override fun onFetchJsFail() {
        mPerformanceMonitor?.fetchJsFail()
    }

    override fun onMonitorPaintingStart() {
        mPerformanceMonitor?.paintingStart()
    }

    override fun onMonitorPaintingEnd(errorSet: Set<String>) {
        // An empty error set counts as a successful paint.
        if (errorSet.isNotEmpty()) {
            mPerformanceMonitor?.paintingFail(buildPaintingErrorMessage(errorSet))
        } else {
            mPerformanceMonitor?.paintingSuccess()
        }
    }

    override fun onPageStart() {
        mPerformanceMonitor?.pageStart()
    }

    override fun onPageFinished() {
        mPerformanceMonitor?.pageFinished()
    }

    /**
     * Joins errors with "|" and trims the trailing separator, e.g. {"e1","e2"} gives "e1|e2"; an
     * empty set gives "".
     */
    private fun buildPaintingErrorMessage(set: Set<String>): String {
        val buffer = StringBuffer()
        set.forEach {
            buffer.append(it)
            buffer.append("|")
        }
        if (buffer.isNotEmpty()) {
            buffer.setLength(buffer.length - 1)
        }
        return buffer.toString()
    }


}
