/*
 * Drives one dynamic page: onPause derives the page url and name from the chassis host name,
 * starts a stat tracker, then either asks the bound module to load an imported module by version
 * or fetches the page's scripts. Fetched scripts are cached in jsContentMap by bare file name, and
 * the entry matching pageName goes to the module through loadJs. In debug builds a file-change
 * subscription reloads the page script while the page is visible. bindModule must come before
 * loading for results to reach a module, and onDetach drops subscriptions and cached scripts. The
 * remaining callbacks only forward request and render events to the stat tracker.
 */
package com.dianping.picassomodule.env

import android.content.Context
import android.util.Log
import com.dianping.picasso.PicassoManager
import com.dianping.picassoclient.PicassoClient
import com.dianping.picassoclient.model.PicassoJsResultModel
import com.dianping.picassoclient.model.PicassoRequestParameter
import com.dianping.picassocontroller.debug.DebugManager
import com.dianping.picassocontroller.vc.PicassoVCInput
import com.dianping.picassomodule.processor.PicassoProcessor
import com.dianping.picassomodule.processor.picasso.PicassoImportProcessor
import com.dianping.picassomodule.processor.picasso.PicassoInputProcessor
import com.dianping.picassomodule.processor.picasso.PicassoVCProcessor
import com.dianping.picassomodule.utils.PicassoFileInfo
import com.dianping.picassomodule.utils.PicassoFileManager
import com.dianping.picassomodule.utils.PicassoGaHelper
import com.dianping.picassomodule.utils.PicassoStatTracker
import com.dianping.shield.dynamic.env.DynamicEnvironment
import com.dianping.shield.dynamic.env.DynamicModule
import com.dianping.shield.dynamic.protocols.ComputingItem
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.DynamicLoadListener
import com.dianping.shield.dynamic.utils.BrandUtils
import com.dianping.shield.monitor.PageRecord
import com.dianping.shield.monitor.ShieldSpeedStep
import com.dianping.shield.node.processor.CellProcessor
import org.json.JSONObject
import rx.Subscription

/**
 * Dynamic environment of a Picasso page, with its processors.
 */
class PicassoEnvironment2(private val chassis: DynamicChassisInterface) : PicassoStatTracker.StatCallback, DynamicEnvironment {

    var pageUrl: String? = null
        private set
    var pageName: String? = null
        private set
    /**
     * pageUrl cut at its first '&'; used both as the request url and as the stat tracker's url.
     */
    private var sanitizedUrl: String? = null

    /**
     * True between onResume and onStop; debug file changes are applied only then.
     */
    private var visible = false
    private var jsSubscription: Subscription? = null
    private var debugSubscription: Subscription? = null

    private var envListener: DynamicModule? = null
    private var hostContext: Context? = null
    private var picassoBridge: PicassoStatTracker? = null

    // control refresh concurrency
    private var isLoading = false
    // content of all js files in this page
    val jsContentMap: MutableMap<String, String> = HashMap()
    /**
     * Built during construction, so chassis.hostContext must already be non-null or the
     * constructor throws.
     */
    val processors: PicassoProcessor = PicassoProcessor(chassis.hostContext!!, chassis, jsContentMap)

    override fun onAttach() {
        // onPause creates the stat tracker only when this context is set, so onAttach must run
        // first for stats to be recorded.
        hostContext = chassis.hostContext
        PicassoBundleLoader.loadBundle(hostContext)
    }


    override fun onPause() {
        val hostName = chassis.hostName
        parseUrl(hostName)
        // Without a page url nothing is tracked, loaded or subscribed.
        if (pageUrl.isNullOrEmpty()) return

        hostContext?.let {
            picassoBridge = PicassoStatTracker(it, pageName, sanitizedUrl)
        }
        picassoBridge?.startPage()

        if (pageUrl?.startsWith("GCPicassoImportedModule") == true) {
            parseModuleVersion()
        } else {
            onRefresh()
        }

        // register debug event
        if (PicassoManager.isDebuggable()) {
            // Drops any earlier subscription so repeated onPause calls don't stack listeners.
            debugSubscription?.unsubscribe()
            debugSubscription = DebugManager.getInstance().getFileChangeObservable().subscribe { o: Any? ->
                val debugInfo = PicassoFileInfo.fromJson((o as JSONObject))
                // Changes that arrive while hidden are dropped, not queued.
                if (visible) {
                    handleDebugData(debugInfo)
                    PicassoFileManager.getInstance().onFileChanged(debugInfo)
                }
            }
        }
    }

    private fun parseModuleVersion(){
        // For pageName "p___m___v1___7___t" the slices are five, subList(2, 4) gives ["v1", "7"],
        // and the module is loaded with "v1" and 7; the last slice is not used. The
        // second-from-last slice must be an integer or toInt throws.
        val slices = pageName?.split("___") ?: return
        if(slices.size < 4){
            return
        }
        val version = slices.subList(slices.lastIndex - 2, slices.lastIndex)
        if(version.isNotEmpty() && version.size == 2){
            envListener?.loadImportedModule(pageName, version[0], version[1].toInt())
        }
    }

    override fun onRefresh() {
        // A refresh while a request is in flight is ignored. The flag is cleared by the success or
        // error callback, or at once when there is no url to request.
        if (!isLoading) {
            isLoading = true
            requestJs()
        }
    }

    override fun bindModule(module: DynamicModule?) {
        this.envListener = module
    }


    override fun onResume() {
        visible = true
    }

    override fun onStop() {
        visible = false
    }

    override fun onDetach() {
        // Inputs are released before the subscriptions end, and the cache is cleared, so a later
        // onPause starts from an empty jsContentMap.
        processors.releaseInputs()
        jsSubscription?.unsubscribe()
        jsSubscription = null

        debugSubscription?.unsubscribe()
        debugSubscription = null

        jsContentMap.clear()
        hostContext = null
    }

    /**
     * Collects the input, VC and import processors in that fixed order, skipping any that are
     * missing; the list can be empty but is never null.
     */
    override fun getCellProcessors(): ArrayList<CellProcessor>? {
        val cellProcessors: ArrayList<CellProcessor> = ArrayList()
        val processor1 = processors.getProcessor(PicassoInputProcessor::class.java)
        if (processor1 != null) {
            cellProcessors.add(processor1)
        }

        val processor2 = processors.getProcessor(PicassoVCProcessor::class.java)
        if (processor2 != null) {
            cellProcessors.add(processor2)
        }

        val processor3 = processors.getProcessor(PicassoImportProcessor::class.java)
        if (processor3 != null) {
            cellProcessors.add(processor3)
        }

        return cellProcessors
    }

    override fun handleEvent(viewItem: ComputingItem, viewSendEventInfo: JSONObject) {
        val item = viewItem.viewItemData
        // Events on items whose view input is not a PicassoVCInput are dropped.
        val vcInput = item?.viewData?.viewInput as? PicassoVCInput

        // org.json gives "" for a missing method and null for missing data, and both are passed on
        // as they are.
        val method = viewSendEventInfo.optString("method")
        val data = viewSendEventInfo.optJSONObject("data")
        vcInput?.dispatchEvent(method, data)
    }

    private fun parseUrl(url: String?) {
        pageUrl = BrandUtils.getPageUrl(url)
        // For pageUrl "a/b/home.bundle.js&v=2", sanitizedUrl is "a/b/home.bundle.js" and pageName
        // is "home", the text before the first dot of the last path segment.
        sanitizedUrl = pageUrl?.substringBefore("&")

        pageName = sanitizedUrl?.split("/")?.lastOrNull()?.split(".")?.firstOrNull()
    }

    /**
     * Get Picasso js from url.
     */
    private fun requestJs() {
        // The isLoading flag set by onRefresh is cleared on every branch below: success, error, or
        // no url.
        if (sanitizedUrl?.isNotEmpty() == true) {
            val pageRecord = PageRecord.obtain(PicassoGaHelper.buildGaKey(chassis, "queryJS"), 2).markStart()
            jsSubscription = PicassoClient.getInstance().getPicassoJs(PicassoRequestParameter(sanitizedUrl, null, null)).subscribe({ jsResultModel: PicassoJsResultModel ->
                pageRecord.recordNow(ShieldSpeedStep.SHIELD_STEP_FIRST.step)
                        .putParam("cache", jsResultModel.sourceType.toString())
                        .report()

                // cache js content by page name.
                collectJsContent(jsResultModel.js)
                // The cache is filled first so the page's own script can be found by pageName; js
                // is null when no fetched file has that bare name.
                var js = jsContentMap[pageName]
                picassoBridge?.onJsFetch()
                // debug mode, prefer js content from PicassoFileManager.
                if (PicassoManager.isDebuggable()) {
                    val jsFromFile = PicassoFileManager.getInstance().getContent(pageName)
                    if (!jsFromFile.isNullOrEmpty()) {
                        js = jsFromFile
                    }
                }

                envListener?.loadJs(js, pageName)
                // The flag is cleared only after loadJs, so a refresh fired during the success
                // callback is ignored.
                isLoading = false
            }) { throwable: Throwable ->
                isLoading = false
                (chassis as? DynamicLoadListener)?.onLoadCompleted()
                // A DynamicLoadListener chassis is told that loading ended on failure as well.
                Log.e("picassomodule", "pmlog--load failed:$sanitizedUrl ---${throwable.message}")
            }
        } else {
            // With no url there is nothing to request, so the chassis is told at once that loading
            // has ended.
            isLoading = false
            (chassis as? DynamicLoadListener)?.onLoadCompleted()
        }
    }

    fun collectJsContent(picassoJsNameContentMap: Map<String, String>) {
        for (fullName in picassoJsNameContentMap.keys) {
            // "lib/home.bundle.js" gives filename "home.bundle.js" and pureName "home"; trailing
            // empty segments are dropped first, so "lib/home.js/" still yields "home". Keys with
            // the same pure name overwrite each other in map iteration order.
            val filename = fullName.split("/").dropLastWhile { it.isEmpty() }.lastOrNull()
            val pureName = filename?.split(".")?.dropLastWhile { it.isEmpty() }?.firstOrNull()
            if (pureName != null) {
                picassoJsNameContentMap[fullName]?.let { jsContentMap[pureName] = it }
            }
        }
    }

    private fun handleDebugData(picassoFileInfo: PicassoFileInfo) {
        Log.i("debug", "debug---picassoJSFileChanged")
        val name = picassoFileInfo.fileName
        if (name.isNullOrEmpty()) {
            return
        }

        val content = picassoFileInfo.content
        // Only a change to the current page's own file is reloaded here; the subscriber passes
        // every change to PicassoFileManager.
        if (pageName == name) {
            envListener?.loadJs(content, pageName)
        }
    }

    /**
     * Null until onPause has run with a page url and a host context.
     */
    val bridge: PicassoStatTracker? get() = picassoBridge

    /**
     * Request callbacks, forwarded to the stat tracker.
     */
    override fun onStart(url: String?) {
        picassoBridge?.onRequestStart(url)
    }

    override fun onSuccess(url: String?) {
        picassoBridge?.onRequestEnd(url)
    }

    override fun onFailure(url: String?) {
        picassoBridge?.onRequestFail(url)
    }

    /**
     * Render callbacks, forwarded to the stat tracker.
     */
    override fun onPause2() {
        picassoBridge?.onRenderStart()
    }

    override fun onResume2() {
        picassoBridge?.onRenderProgress()
    }

    override fun onStop2() {
        picassoBridge?.onPageTimeout()
    }

    override fun onReload() {
        picassoBridge?.onPaintStart()
    }

    override fun setDisabledKeys(errorSet: Set<String?>) {
        // A non-empty set reports a paint failure with the keys joined by "|", so {a, b} gives
        // "a|b"; an empty set reports paint end.
        if (errorSet.isNotEmpty()) {
            picassoBridge?.onPaintFail(joinErrorKeys(errorSet))
        } else {
            picassoBridge?.onPaintEnd()
        }
    }

    private fun joinErrorKeys(set: Set<String?>): String {
        return set.joinToString("|")
    }

    override fun onRetry() {
        picassoBridge?.startVcStat()
    }

    override fun onCancel() {
        picassoBridge?.sendVcStat()
    }
}
