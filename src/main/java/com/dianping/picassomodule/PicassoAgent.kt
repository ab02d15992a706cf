/*
 * Acts as a dynamic agent that gets its module mapping, alias and monitoring key from the Picasso
 * module helpers. Its loaded observable is a ReplaySubject that emits this agent once
 * onLoadCompleted runs. Refreshes and view item updates are passed on to the dynamic executor and
 * the host when those are present.
 */
package com.dianping.picassomodule

import android.support.v4.app.Fragment
import com.dianping.agentsdk.framework.AgentInterface
import com.dianping.agentsdk.framework.ModuleInterface
import com.dianping.agentsdk.framework.PageContainerInterface
import com.dianping.picassomodule.mapping.PicassoModuleMapping
import com.dianping.picassomodule.utils.PicassoAliasUtil
import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.mapping.DynamicMapping
import com.dianping.shield.dynamic.protocols.ComputingItem
import com.dianping.shield.dynamic.protocols.UrlFilter
import com.dianping.shield.monitor.ShieldGAKey
import com.dianping.shield.monitor.ShieldGAType
import com.meituan.android.paladin.PaladinResources
import rx.Observable
import rx.subjects.ReplaySubject

open class PicassoAgent(fragment: Fragment?, agentCellManager: ModuleInterface?, host: PageContainerInterface<*>?) : DynamicAgent(fragment, agentCellManager, host), UrlFilter {
    private var dynamicGAInfo: com.dianping.shield.monitor.ShieldGAKey? = null
    /**
     * Emits this agent at most once and then completes. In this class, onLoadCompleted is the only
     * place that feeds it.
     */
    private val replaySubject = ReplaySubject.create<AgentInterface>()

    companion object {
        init {
            PaladinResources.register("278d63ab4781f8e1b5f1275077c4329f")
        }
    }

    /**
     * Refreshes through the executor if there is one and returns null, so callers get no
     * observable to wait on.
     */
    override fun onRefresh(): Observable<Any>? {
        dynamicExecutor?.onRefresh()
        return null
    }

    override fun getDynamicMapping(): DynamicMapping {
        return PicassoModuleMapping as DynamicMapping
    }
    override fun getAliasName(): String {
        return PicassoAliasUtil.getAliasName(this, dynamicExecutor)
    }

    override fun getLoadedObservable(): Observable<AgentInterface>? {
        return replaySubject
    }

    /**
     * Builds the key on the first call from the alias at that moment and stores it. Later calls
     * return that same key, even if the alias has changed.
     */
    override fun getShieldGAInfo(): ShieldGAKey {
        return dynamicGAInfo ?: ShieldGAKey(
                ShieldGAType.PICASSOMODULE,
                getAliasName()
        ).apply {
            dynamicGAInfo = this
        }
    }

    /**
     * onNext and onCompleted only run while the subject has neither failed nor completed. Being a ReplaySubject, it
     * replays this agent to subscribers that arrive after completion.
     */
    override fun onLoadCompleted() {
        if (!replaySubject.hasThrowable() && !replaySubject.hasCompleted()) {
            replaySubject.onNext(this)
            replaySubject.onCompleted()
        }
    }

    override fun refreshHostViewItem(viewItem: ComputingItem) {
        dynamicHost?.refreshHostViewItem(viewItem)
    }
}
