/*
 * Hands out increasing Long ids starting at zero, under a lock.
 */
package com.dianping.agentsdk.framework

internal object CellStatusIdentifier {

    private var identifier: Long = 0

    @Synchronized
    fun getIdentifier(): Long {
        return identifier++
    }
}
