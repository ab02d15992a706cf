/*
 * Wraps one ShieldLifeCycler's cellManager as a bound mutable property reference, so generic code
 * can read and write it through get and set.
 */
package com.dianping.shield.framework

import com.dianping.agentsdk.framework.CellManagerInterface
import kotlin.jvm.internal.MutablePropertyReference0

// Mutable property reference to ShieldLifeCycler.cellManager
internal class ShieldLifeCyclerCellManagerReference(private val cycler: ShieldLifeCycler) : MutablePropertyReference0(cycler) {

    override fun getOwner() = ShieldLifeCycler::class

    override val name: String
        get() = "cellManager"

    override fun getSignature() = "getCellManager()Lcom/dianping/agentsdk/framework/CellManagerInterface;"

    override fun get(): Any? {
        return cycler.cellManager
    }

    override fun set(value: Any?) {
        // Null passes the nullable cast, while any non-CellManagerInterface value throws
        // ClassCastException.
        cycler.cellManager = value as CellManagerInterface?
    }
}
