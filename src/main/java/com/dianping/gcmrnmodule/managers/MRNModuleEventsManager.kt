/*
 * Lets script code drive native list hosts: each call names a view by its "gdm_reactTag", and the
 * work is queued as a UI block that resolves that tag and acts only if the view is a HostProvider
 * with a non-null hostInterface. Scroll requests turn dp values into pixels and build
 * AgentScrollerParams for the host's feature, picking the target by row, section, module or page
 * offset. setAnchor goes the other way: it adds a scroll listener that sends "setAnchor" device
 * events back to script whenever the offset crosses a given point. selectTab and
 * simulateDragRefresh pass straight through to the host's agent or feature.
 */
package com.dianping.gcmrnmodule.managers

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.dianping.gcmrnmodule.protocols.HostProvider
import com.dianping.gcmrnmodule.utils.ReadableMapHelper
import com.dianping.picassomodule.widget.tab.TabSelectReason
import com.dianping.shield.dynamic.protocols.TabSelectable
import com.dianping.shield.component.widgets.container.ScrollListenerRegistry
import com.dianping.shield.entity.AgentScrollerParams
import com.dianping.shield.feature.ScrollOffsetProvider
import com.dianping.agentsdk.framework.DimenHelper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.UIManagerModule
import com.meituan.android.paladin.PaladinResources

/**
 * Script finds this module by the NAME string, which getName also returns, so the two must stay
 * equal.
 */
@ReactModule(name = MRNModuleEventsManager.NAME)
class MRNModuleEventsManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "MRNModuleEventsManager"
        init {
            PaladinResources.record("ac27f782af2fb134a867c64a42a53886")
        }

        /**
         * One handler on the main looper, shared by every instance; simulateDragRefresh uses it to
         * push work to a later turn of the main loop.
         */
        val mainHandler: Handler = Handler(Looper.getMainLooper())
    }

    /**
     * Uses both "section" and "row", each 0 when absent, so an empty map scrolls to row 0 of
     * section 0.
     */
    @ReactMethod
    fun scrollToRow(data: ReadableMap?) {
        scrollTo("row", data)
    }

    /**
     * Uses only "section"; scrollTo still reads "row" but toSection never gets it.
     */
    @ReactMethod
    fun scrollToSection(data: ReadableMap?) {
        scrollTo("section", data)
    }

    /**
     * Scrolls to the whole agent, so "row" and "section" have no effect.
     */
    @ReactMethod
    fun scrollToModule(data: ReadableMap?) {
        scrollTo("module", data)
    }

    /**
     * Scrolls to a page position rather than a node. The dp "position" becomes a negative pixel
     * offset with auto offset off; if dp2px yields 100, the offset is -100. By contrast, the inset
     * in scrollTo is passed as a positive value.
     */
    @ReactMethod
    fun scrollToPosition(data: ReadableMap?) {
        if (data != null && reactApplicationContext != null) {
            val uiManager = reactApplicationContext.getNativeModule(UIManagerModule::class.java)
            // The block runs with the UI manager's queued view work, so the tag can resolve to a
            // view that script created just before.
            uiManager?.addUIBlock {
                // "gdm_reactTag" has no default, unlike every other key read here, so callers must
                // always send it.
                val target = it.resolveView(data.getInt("gdm_reactTag"))
                if (target !is HostProvider) {
                    return@addUIBlock
                }
                target.hostInterface?.let { cell ->
                    val position = DimenHelper.dp2px(cell.hostContext, ReadableMapHelper.optInt(data, "position", 0))
                    val animated = ReadableMapHelper.optBoolean(data, "animated", false)
                    // A host with no feature makes this call do nothing.
                    cell.feature?.scrollToNode(
                        AgentScrollerParams.toPage()
                            .setNeedAutoOffset(false)
                            .setOffset(-position)
                            .setSmooth(animated)
                    )
                }
            }
        }
    }

    @ReactMethod
    fun setAnchor(data: ReadableMap?, promise: Promise?) {
        if (data != null && reactApplicationContext != null) {
            val uiManager = reactApplicationContext.getNativeModule(UIManagerModule::class.java)
            uiManager?.addUIBlock {
                val target = it.resolveView(data.getInt("gdm_reactTag"))
                if (target !is HostProvider) {
                    return@addUIBlock
                }
                target.hostInterface?.let { hostInterface ->
                    val position = DimenHelper.dp2px(hostInterface.hostContext, ReadableMapHelper.optInt(data, "position", 0))
                    val identifier = ReadableMapHelper.optString(data, "identifier", "")
                    val pageContainer = hostInterface.pageContainer
                    // Hosts whose container does not implement ScrollListenerRegistry drop the
                    // request without any event.
                    if (pageContainer is ScrollListenerRegistry) {
                        pageContainer.addScrollListener(object : RecyclerView.OnScrollListener() {
                            // Starts as null rather than UNKNOWN, and the checks below treat null
                            // as matching both states.
                            private var reachStatus: ReachStatus? = null
                            // Emits a "setAnchor" event each time the scroll offset crosses the anchor position
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                if (pageContainer is ScrollOffsetProvider) {
                                    // Uses the container's total offset instead of dy, so the
                                    // result does not depend on how many scroll callbacks arrive.
                                    val offset = pageContainer.currentOffset()
                                    // One map is shared by both branches. That is fine because
                                    // setting REACH in the first branch needs offset >= position,
                                    // which rules out the second branch, so each callback emits at
                                    // most once.
                                    val params = WritableNativeMap()
                                    // Each listener keeps its own last reported state, so an
                                    // event fires only when the offset crosses the anchor. A
                                    // missing state matches either branch, so the first scroll
                                    // always reports. Example with position 100: offsets 0, 50,
                                    // 120, 150, 80 emit false, nothing, true, nothing, false.
                                    if ((reachStatus == null || reachStatus == ReachStatus.NOT_REACH) && offset >= position) {
                                        reachStatus = ReachStatus.REACH
                                        params.putBoolean("reach", true)
                                        emitEvent("setAnchor", WritableNativeMap().apply {
                                            putString("identifier", identifier)
                                            putMap("data", params)
                                        })
                                    }
                                    if ((reachStatus == null || reachStatus == ReachStatus.REACH) && offset < position) {
                                        reachStatus = ReachStatus.NOT_REACH
                                        params.putBoolean("reach", false)
                                        emitEvent("setAnchor", WritableNativeMap().apply {
                                            putString("identifier", identifier)
                                            putMap("data", params)
                                        })
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Payloads take the form {identifier, data: {reach}}, so script can tell apart anchors that
     * share one event name.
     */
    private fun emitEvent(eventName: String, params: WritableMap) {
        reactApplicationContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, params)
    }

    @ReactMethod
    fun selectTab(props: ReadableMap?, promise: Promise?) {
        if (props != null) {
            val uiManager = reactApplicationContext.getNativeModule(UIManagerModule::class.java)
            uiManager?.addUIBlock {
                val target = it.resolveView(props.getInt("gdm_reactTag"))
                if (target !is HostProvider) {
                    return@addUIBlock
                }
                target.hostInterface?.let { node ->
                    if (props.hasKey("index")) {
                        val index = props.getInt("index")
                        val agent = node.agent
                        if (agent is TabSelectable) {
                            agent.selectTab(index, TabSelectReason.UPDATE_PROPS)
                        }
                    }
                }
            }
        }
    }

    @ReactMethod
    fun simulateDragRefresh(data: ReadableMap?, promise: Promise?) {
        if (data != null) {
            val uiManager = reactApplicationContext.getNativeModule(UIManagerModule::class.java)
            uiManager?.addUIBlock {
                val target = it.resolveView(data.getInt("gdm_reactTag"))
                if (target !is HostProvider) {
                    return@addUIBlock
                }
                target.hostInterface?.let { cell ->
                    cell.feature?.scrollToPositionWithOffset(0, 0, false)
                    mainHandler.post {
                        cell.feature?.simulateDragRefresh()
                    }
                }
            }
        }
    }

    /**
     * The type string picks the kind of scroller params, and any other value builds none, so the
     * call does nothing. The offset comes only from "inset.top" in dp, and inset is passed as null
     * when the key is missing.
     */
    private fun scrollTo(type: String, data: ReadableMap?) {
        if (data != null) {
            val uiManager = reactApplicationContext?.getNativeModule(UIManagerModule::class.java)
            uiManager?.addUIBlock {
                val target = it.resolveView(data.getInt("gdm_reactTag"))
                if (target !is HostProvider) {
                    return@addUIBlock
                }
                target.hostInterface?.let { cell ->
                    val row = ReadableMapHelper.optInt(data, "row", 0)
                    val section = ReadableMapHelper.optInt(data, "section", 0)
                    val autoOffset = ReadableMapHelper.optBoolean(data, "autoOffset", false)
                    val animated = ReadableMapHelper.optBoolean(data, "animated", false)
                    val inset = if (data.hasKey("inset")) data.getMap("inset") else null
                    val offset = DimenHelper.dp2px(cell.hostContext, ReadableMapHelper.optInt(inset, "top", 0))
                    cell.feature?.run now@ {
                        // The target agent is looked up by the host's own name, so a scroll only
                        // moves within that host's module. If the name does not match, nothing
                        // happens.
                        val agent = this@now.findAgent(cell.hostName)
                        if (agent != null) {
                            val params = when (type) {
                                "row" -> {
                                    AgentScrollerParams.toRow(agent, section, row)
                                }
                                "section" -> {
                                    AgentScrollerParams.toSection(agent, section)
                                }
                                "module" -> {
                                    AgentScrollerParams.toAgent(agent)
                                }
                                else -> {
                                    null
                                }
                            }
                            if (params != null) {
                                // All three targets share auto offset, offset and smoothing,
                                // applied after the target is chosen.
                                params.setNeedAutoOffset(autoOffset)
                                    .setOffset(offset)
                                    .setSmooth(animated)
                                this@now.scrollToNode(params)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * Only REACH and NOT_REACH are ever assigned; null stands for the starting state instead of
     * UNKNOWN.
     */
    private enum class ReachStatus {
        UNKNOWN, REACH, NOT_REACH
    }
}
