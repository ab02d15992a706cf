/*
 * A holder for a NormalView that also keeps the inner content holder created from the row's first
 * view item. That holder is null when none was created.
 */
package com.dianping.shield.component.extensions.normal

import com.dianping.picassomodule.widget.normal.NormalView
import com.dianping.shield.node.adapter.CellAdapter
import kotlin.jvm.JvmField

class NormalViewHolder(normalView: NormalView) : CellAdapter(normalView) {

    @JvmField
    val normalView:NormalView = normalView

    @JvmField
    var contentHolder:CellAdapter? = null
}
