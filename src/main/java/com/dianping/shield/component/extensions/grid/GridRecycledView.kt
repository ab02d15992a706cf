/*
 * Pairs a view type string with the CellAdapter holder that was built for it.
 */
package com.dianping.shield.component.extensions.grid

import com.dianping.shield.node.adapter.CellAdapter

import kotlin.jvm.JvmField

class GridRecycledView(
        @JvmField var viewType: String,
        @JvmField var recycledViewHolder: CellAdapter
) {

}
