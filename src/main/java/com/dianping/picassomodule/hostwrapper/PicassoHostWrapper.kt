/*
 * Wraps a Picasso view controller so it can serve as the dynamic host and chassis for a Shield
 * dynamic agent or fragment. Chassis queries are forwarded to the wrapped chassis, and painting
 * results go to the listener given at construction. Hosts form a tree: a host built with a parent
 * key looks up its parent in PicassoHostRegistry and registers itself in the parent's childHosts
 * under its vcId, while view items for child VCs are stored on the root host. Script calls from a
 * child are tunneled through its parent, and lifecycle events become dispatch calls into the
 * script. destroy reports the compute count, runs and clears the destroy callbacks, then detaches
 * from the parent.
 */
package com.dianping.picassomodule.hostwrapper

import android.content.Context
import android.support.v4.app.Fragment
import com.dianping.agentsdk.agent.HoloAgent
import com.dianping.agentsdk.framework.Bridge
import com.dianping.agentsdk.framework.ModuleInterface
import com.dianping.agentsdk.framework.PageContainerInterface
import com.dianping.jscore.Value
import com.dianping.jscore.model.JSONBuilder
import com.dianping.picasso.PicassoView
import com.dianping.picassocontroller.monitor.MonitorInfo
import com.dianping.picassocontroller.vc.PicassoHostRegistry
import com.dianping.picassocontroller.vc.PicassoViewController
import com.dianping.picassocontroller.widget.INavBar
import com.dianping.picassomodule.env.PicassoEnvironment2
import com.dianping.picassomodule.model.module.toContainerModuleInfo
import com.dianping.picassomodule.model.module.toModuleInfo
import com.dianping.picassomodule.model.module.toScrollTabModuleInfo
import com.dianping.picassomodule.model.module.toTabModuleInfo
import com.dianping.picassomodule.model.vc.toModulesVCInfo
import com.dianping.picassomodule.objects.PicassoImportedInput
import com.dianping.picassomodule.processor.picasso.PicassoHostProcessor
import com.dianping.picassomodule.protocols.IndexedProtocol
import com.dianping.picassomodule.utils.PicassoGaHelper
import com.dianping.picassomodule.views.PicassoNavBar
import com.dianping.shield.component.utils.ComponentConfig
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.DynamicContainerAgent
import com.dianping.shield.dynamic.agent.DynamicScrollTabAgent
import com.dianping.shield.dynamic.agent.DynamicTabAgent
import com.dianping.shield.dynamic.env.DynamicEnvironment
import com.dianping.shield.dynamic.fragments.DynamicModulesFragment
import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.protocols.ComputingItem
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.DynamicHost
import com.dianping.shield.dynamic.protocols.DynamicHostInterface
import com.dianping.shield.dynamic.protocols.HostDestroyCallback
import com.dianping.shield.dynamic.protocols.DynamicLoadListener
import com.dianping.shield.dynamic.protocols.PaintingListener
import com.dianping.shield.dynamic.template.DynamicTemplate
import com.dianping.shield.env.ShieldEnvironment
import com.dianping.shield.monitor.PageMonitor
import com.dianping.shield.monitor.PageRecord
import com.dianping.shield.monitor.ShieldGAKey
import com.dianping.shield.monitor.ShieldSpeedStep
import com.dianping.shield.node.processor.CellProcessor
import com.meituan.android.paladin.PaladinResources
import java.io.Serializable
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode
import org.json.JSONException
import org.json.JSONObject
import rx.Subscription

/**
 * 对Picasso能力的封装
 */
open class PicassoHostWrapper(content: String,
                              jsonObject: JSONObject?,
                              bundleName: String?,
                              private val dynamicChassis: DynamicChassisInterface,
                              private val paintingCallback: PaintingListener<DiffableInfo>,
                              private val parentKey: String? = null,
                              private val vcId: Int = -1) : PicassoViewController(dynamicChassis.hostContext,
        content, jsonObject, null, bundleName, true), IndexedProtocol, DynamicChassisInterface, DynamicHostInterface, PaintingListener<DiffableInfo> {

    /**
     * Grown through addComputeCount and read only by reportPerformance during destroy; nothing in
     * this class resets it.
     */
    private var computeCount: Int = 0

    /**
     * Direct children keyed by their vcId. Each child's attachToParent adds it here and its
     * detachFromParent removes it. The map is created on first access without locking.
     */
    val childHosts: ConcurrentHashMap<Int, PicassoHostWrapper> by lazy(LazyThreadSafetyMode.NONE) {
        ConcurrentHashMap<Int, PicassoHostWrapper>()
    }

    /**
     * View items keyed by child vcId. setViewItem always writes into the root host's copy, and
     * refreshChildVc reads from the root host for the same reason.
     */
    val vcViewItemMap: ConcurrentHashMap<Int, ComputingItem> by lazy(LazyThreadSafetyMode.NONE) {
        ConcurrentHashMap<Int, ComputingItem>()
    }

    /**
     * Run in insertion order by destroy and then cleared. It also holds the unsubscribe hooks that
     * addSubscription creates.
     */
    private val hostDestroyCallbacks = ArrayList<HostDestroyCallback>()

    private var navBar: INavBar? = null

    /**
     * Null for a top-level host, or when the registry lookup does not give back a
     * PicassoHostWrapper.
     */
    private var parentHost: PicassoHostWrapper? = null

    init {
        navBar = PicassoNavBar(dynamicChassis.hostContext, dynamicChassis.bridge)
        // A host found under its own parent key is refused and only a warning is tracked, so this
        // host never becomes its own parent.
        parentKey?.apply {
            parentHost = PicassoHostRegistry.getHost(parentKey) as? PicassoHostWrapper
            if (parentHost === this@PicassoHostWrapper) {
                parentHost = null
                ShieldEnvironment.instance.bridgeTracker.trackWarning(
                        PicassoHostWrapper::class.java,
                        "The ParentHost equals this. The Key is ${PicassoGaHelper.getGaTitle(dynamicChassis)}")
            } else {
                attachToParent()
            }
        }
        // Only the controller_create record is forwarded. It becomes a loadJS page record that
        // starts at the recorded time and carries the duration as the first Shield speed step.
        perfMonitor?.addListener(object : MonitorInfo() {
            override fun onRecord(name: String?, startTime: Long, duration: Long, map: HashMap<String, String>?) {
                if ("controller_create" == name) {
                    PageRecord.obtain(PicassoGaHelper.buildGaKey(dynamicChassis, "loadJS"), 2).markStartAt(startTime).putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.step, duration).report()
                }
            }
        })
    }

    private fun attachToParent() {
        // Keyed by vcId, so a second child with the same vcId replaces the first in the parent's
        // map.
        parentHost?.childHosts?.put(vcId, this)
    }

    private fun detachFromParent() {
        // Removes this host from the parent's tree and asks the parent's script to drop the child
        // VC with this vcId.
        parentHost?.let { parent ->
            parent.childHosts.remove(vcId)
            parent.invokeMethod("destroyChildVC", JSONBuilder().put("vcId", vcId).toJSONObject())
        }
    }

    // Registers the view item at the root host under the vcId of its imported Picasso input
    override fun refreshHostViewItem(viewItem: ComputingItem) {
        // Only items whose view input is a PicassoImportedInput are recorded; any other item is
        // ignored.
        viewItem.viewItemData.viewData?.apply {
            (viewInput as? PicassoImportedInput)?.let {
                setViewItem(it.vcId, viewItem)
            }
        }
    }

    /**
     * Because the lambda receiver of apply is rootHost, the item lands in the root host's
     * vcViewItemMap, not in this host's.
     */
    fun setViewItem(index: Int, viewItem: ComputingItem) {
        rootHost?.apply {
            vcViewItemMap[index] = viewItem
        }
    }

    override fun findPicassoView(targetVcId: Int): PicassoView? {
        // Searches depth-first. This controller's own views are checked first, then each child
        // subtree in map iteration order, and the first match wins. The result is null when no
        // host in the subtree has the id.
        var picassoView = super.findPicassoView(targetVcId)
        if (picassoView == null) {
            for (item in childHosts) {
                picassoView = item.value.findPicassoView(targetVcId)
                if (picassoView != null) {
                    return picassoView
                }
            }
        }

        return picassoView
    }

    override fun withIndex(index: Int): IndexedProtocol {
        // Resolves only this host or a direct child. An unknown index falls back to this host
        // rather than searching deeper.
        if (index == vcId) {
            return this
        }
        return childHosts[index] ?: this
    }

    /**
     * Walks parentHost links upward to a host with no parent; for example, grandchild to child to
     * root returns root. A host whose parent is itself counts as root.
     */
    val rootHost: PicassoHostWrapper
        get() {
            if (parentHost === this) {
                return this
            }
            return parentHost?.run {
                rootHost ?: this@PicassoHostWrapper
            } ?: this@PicassoHostWrapper
        }

    fun updateChildVc(vcInfo: JSONObject) {
        val vcId = vcInfo.optInt("vcId", -1)
        val moduleData = vcInfo.optJSONObject("data")

        // Nothing happens when the vcId (default -1) has no child or the data field is missing.
        // Otherwise the JSON is converted to the info type that matches the child's chassis class,
        // and other chassis types are ignored.
        val childWrapper = childHosts[vcId]
        if (childWrapper != null && moduleData != null) {
            val chassis = childWrapper.dynamicChassis
            when (chassis) {
                is DynamicAgent -> {
                    childWrapper.painting(moduleData.toModuleInfo() as DiffableInfo)
                }
                is DynamicTabAgent -> {
                    childWrapper.painting(moduleData.toTabModuleInfo() as DiffableInfo)
                }
                is DynamicContainerAgent -> {
                    childWrapper.painting(moduleData.toContainerModuleInfo() as DiffableInfo)
                }
                is DynamicModulesFragment -> {
                    childWrapper.painting(moduleData.toModulesVCInfo() as DiffableInfo)
                }
                is DynamicScrollTabAgent -> {
                    childWrapper.painting(moduleData.toScrollTabModuleInfo() as DiffableInfo)
                }
            }
        }
    }

    fun refreshChildVc(argument: JSONObject) {
        val vcId = argument.optInt("vcId", -1)

        // Painting goes through the root host because only its vcViewItemMap holds the registered
        // view items.
        rootHost?.paintViewItem(vcId)
    }

    fun notifyLoadCompleted(argument: JSONObject) {
        val vcId = argument.optInt("vcId", -1)

        // chassis here resolves to the child's own chassis, which gets the signal only if it
        // implements DynamicLoadListener.
        childHosts[vcId]?.run {
            (chassis as? DynamicLoadListener)?.onLoadCompleted()
        }
    }

    fun paintViewItem(index: Int) {
        // Does nothing unless a view item was registered under this index and the chassis executor
        // is a PicassoEnvironment2.
        vcViewItemMap[index]?.let { viewItem ->
            (dynamicChassis.dynamicExecutor as? PicassoEnvironment2)?.apply {
                var template: DynamicTemplate? = null
                // Read processors and create a template for computing view items
                (processors?.getProcessor(PicassoHostProcessor::class.java) as CellProcessor?)?.also {
                    template = DynamicTemplate(it)
                }
                // Computing view item
                val render = template?.let {
                    // The template renders a one-element list holding just this item, so render is
                    // null when no processor was found.
                    val computingItems = ArrayList<ComputingItem>()
                    computingItems.add(viewItem)
                    it.render(computingItems)
                }
                // Subscribe observable for painting model
                if (viewItem.viewItemData.viewData.viewInput != null && render != null) {
                    // Each emission re-renders the child VC from the imported input's model into
                    // the Picasso view found for this index, which may be null. The subscription
                    // is released when this host is destroyed.
                    this@PicassoHostWrapper.addSubscription(render.subscribe { _ ->
                        val importedInput = viewItem.viewItemData.viewData.viewInput as PicassoImportedInput
                        this@PicassoHostWrapper.renderChildVC(importedInput.model, index,
                                this@PicassoHostWrapper.findPicassoView(index))
                    })
                }
            }
        }
    }


    override fun invokeMethod(method: String?, vararg args: Any) {
        // With a parent, the call is tunneled through the parent's callChildVCMethod with this
        // vcId and the first argument if it is a JSONObject; later arguments are dropped. This
        // controller runs it itself when there is no parent or that call yields null.
        parentHost?.callChildVCMethod(vcId, method, if (args.isNotEmpty()) args[0] as? JSONObject else null)
                ?: super.invokeMethod(method, *args)
    }

    override fun invokeSyncMethod(method: String?, vararg args: Any): Value {
        // Packs the call as __vcid__, __method__ and params for the parent's
        // syncCallChildVCByNative. A null result from the parent falls back to running the method
        // on this controller.
        parentHost?.let { parent ->
            val params = JSONObject()
            try {
                params.put("__vcid__", vcId)
                params.put("__method__", method)
                params.put("params", if (args.isNotEmpty()) args[0] as? JSONObject else null)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val result = parent.invokeSyncMethod("syncCallChildVCByNative", params)
            if (result != null) {
                return result
            }
        }
        return super.invokeSyncMethod(method, *args)
    }

    @Deprecated("")
    override fun getHoloAgent(): HoloAgent? {
        return dynamicChassis as? HoloAgent
    }

    override fun getNavBar(): INavBar? {
        return navBar
    }

    override fun setNavBar(iNavBar: INavBar) {
        navBar = iNavBar
    }

    /**
     * These accessors all answer from the wrapped chassis, so this host reports the same name,
     * bridge, context and fragment as the agent or fragment it serves.
     */
    override fun getAliasName(): String {
        return dynamicChassis.aliasName
    }

    override fun getFeature(): ModuleInterface? {
        return dynamicChassis.feature
    }

    override fun getBridge(): Bridge {
        return dynamicChassis.bridge
    }

    override fun getChassisArguments(): HashMap<String, Serializable>? {
        return dynamicChassis.chassisArguments
    }

    override fun getChassis(): DynamicChassisInterface {
        return dynamicChassis
    }

    override fun getContainerThemePackage(): ComponentConfig {
        return dynamicChassis.containerThemePackage
    }

    override fun getDynamicExecutor(): DynamicEnvironment? {
        return dynamicChassis.dynamicExecutor
    }

    override fun getDynamicHost(): DynamicHost? {
        return dynamicChassis.dynamicHost
    }

    override fun getHostContext(): Context? {
        return dynamicChassis.hostContext
    }

    override fun getHostFragment(): Fragment {
        return dynamicChassis.hostFragment
    }

    override fun getHostName(): String {
        return dynamicChassis.hostName
    }

    override fun getPageContainer(): PageContainerInterface<*>? {
        return dynamicChassis.pageContainer
    }

    override fun getShieldGAInfo(): ShieldGAKey {
        return dynamicChassis.shieldGAInfo
    }

    override fun addSubscription(subscription: Subscription?) {
        // Nothing is unsubscribed before destroy; each non-null subscription gets its own destroy
        // callback.
        if (subscription != null) {
            addHostDestroyCallback(object : HostDestroyCallback {
                override fun onDestroy(host: DynamicHost) {
                    subscription.unsubscribe()
                }
            })
        }
    }

    override fun addHostDestroyCallback(callback: HostDestroyCallback?) {
        if (callback != null) {
            hostDestroyCallbacks.add(callback)
        }
    }

    override fun destroy() {
        // Sent before any teardown, carrying the total compute count gathered so far.
        reportPerformance()
        // A failing callback is reported to the bridge tracker and does not stop the callbacks
        // after it.
        hostDestroyCallbacks.forEach { callback ->
            try {
                callback.onDestroy(this@PicassoHostWrapper)
            } catch (exception: Exception) {
                val msg = "HostDestroyCallback: $callback AgentName: $hostName Activity: $hostContext message: ${exception.message}"
                ShieldEnvironment.instance.bridgeTracker.trackError(PicassoHostWrapper::class.java, msg, "HostDestroyNPE")
            }
        }
        hostDestroyCallbacks.clear()
        // Runs after the callbacks, so while they run this host is still listed in the parent's
        // childHosts.
        detachFromParent()
        navBar = null
        super.destroy()
    }

    override fun onPageAppear() {
        // Lifecycle hooks go to the script as dispatch calls via callMethod, which passes through
        // invokeMethod and so reaches a child host through its parent.
        callMethod("dispatchOnPageAppear")
    }

    override fun onPageDisappear() {
        callMethod("dispatchOnPageDisappear")
    }

    override fun onRefresh(vararg params: Any): Boolean {
        callMethod("dispatchOnRefresh", *params)
        // Always returns false, whatever the script does with the refresh.
        return false
    }

    override fun onModuleAppear(vararg params: Any) {
        callMethod("dispatchOnModuleAppear", *params)
    }

    override fun onModuleDisappear(vararg params: Any) {
        callMethod("dispatchOnModuleDisappear", *params)
    }

    override fun onRetryLoadingFail() {
        callMethod("dispatchRetryForLoadingFail")
    }

    override fun onNeedLoadMore() {
        callMethod("dispatchNeedLoadMore")
    }

    override fun onPaintSuccess() {
        callMethod("dispatchOnPaintSuccess")
    }

    override fun painting(info: DiffableInfo?) {
        // Painting and events are not handled here; they are handed to the listener given at
        // construction.
        paintingCallback.painting(info)
    }

    override fun sendEvent(eventData: JSONObject?) {
        paintingCallback.sendEvent(eventData)
    }

    fun addComputeCount(count: Int) {
        computeCount += count
    }

    private fun reportPerformance() {
        // Sends the count as a single float under MFPicassoPV, tagged with the chassis alias as
        // business; for example, a count of 12 is sent as 12.0.
        PageMonitor.create().putValues("MFPicassoPV", Arrays.asList(computeCount.toFloat())).
                putParam("business", dynamicChassis.aliasName).report()
    }

    override fun callMethod(method: String, vararg params: Any) {
        // Routed through invokeMethod so that the parent-tunneling override applies.
        invokeMethod(method, *params)
    }

    private companion object {
        init {
            PaladinResources.a("205b2ea39a5ef2b7cffda6f1e872c90c")
        }
    }
}
