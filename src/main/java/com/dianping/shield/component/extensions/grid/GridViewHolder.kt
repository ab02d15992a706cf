/*
 * Cell holder wrapping a SuperGridView. It keeps a list of GridRecycledView entries, each pairing
 * a view type with a holder, and a ViewHolderPool.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.picassomodule.widget.cssgrid.SuperGridView
import com.dianping.shield.component.extensions.gridsection.ViewHolderPool
import com.dianping.shield.node.adapter.CellAdapter

import java.util.ArrayList

import kotlin.jvm.JvmField

class GridViewHolder(@JvmField val gridView: SuperGridView<*>) : CellAdapter(gridView) {
    @JvmField
    var items: ArrayList<GridRecycledView> = ArrayList()


    val section = ViewHolderPool()
}
