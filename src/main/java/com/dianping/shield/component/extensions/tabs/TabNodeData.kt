/*
 * Computes a hash of a tab row's content by joining item identities, data hashes and the selected
 * index into a string, then hashing that string.
 */
package com.dianping.shield.component.extensions.tabs

import com.dianping.shield.component.extensions.common.CommonContainerNodeData
import com.dianping.shield.component.extensions.common.CommonContainerRow
import com.dianping.shield.node.useritem.DataHashable

class TabNodeData(row: TabShieldRow?): CommonContainerNodeData(row) {
    companion object {
        private const val DEFAULTHASH = 1
    }

    override fun dataHash(): Int? {
        var dataHash = "{"

        (shieldRow as? CommonContainerRow)?.viewItems?.forEach {
            // Each item adds its own hashCode, its data's hashCode when there is data, and
            // dataHash() when the data is DataHashable.
            dataHash += ("v:" + it.hashCode())
            if (it.data != null) {
                dataHash += ("d:" + it.data.hashCode())
            }
            if (it.data is DataHashable) {
                dataHash += ("dh:" + (it.data as DataHashable).dataHash())
            }
        }

        // initialSelectedIndex only counts when it differs from lastSelectedIndex; a null initial
        // index falls back to DEFAULTHASH.
        if ((shieldRow as? TabShieldRow)?.lastSelectedIndex != (shieldRow as? TabShieldRow)?.initialSelectedIndex) {
            dataHash += ((shieldRow as? TabShieldRow)?.initialSelectedIndex?.hashCode()?: DEFAULTHASH).toString()
        }

        dataHash += "}"
        return dataHash.hashCode()
    }
}
