package com.dianping.shield.component.extensions.common

import android.content.Context
import com.dianping.shield.node.cellnode.ShieldRow
import com.dianping.shield.node.useritem.DataHashable

/**
 * What a container row's view is painted with: the row, and the page's context. Its hash follows
 * the data of the row's views, so a row whose views show the same data is not painted again.
 */
open class CommonContainerNodeData @JvmOverloads constructor(row: ShieldRow?, @JvmField val context: Context? = null) : DataHashable {
    @JvmField
    val shieldRow: ShieldRow? = row

    override fun dataHash(): Int? {
        return (shieldRow as? CommonContainerRow)?.viewItems?.map { it.data?.hashCode() ?: 0 }?.hashCode()
    }
}
