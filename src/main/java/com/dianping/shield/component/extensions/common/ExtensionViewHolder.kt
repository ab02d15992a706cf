package com.dianping.shield.component.extensions.common

import android.view.View
import com.dianping.shield.node.adapter.CellAdapter

/**
 * The holder of an extension row's view (a scroll row's scroll view).
 */
open class ExtensionViewHolder(@JvmField val view: View) : CellAdapter(view)
