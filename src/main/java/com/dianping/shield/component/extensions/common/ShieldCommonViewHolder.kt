package com.dianping.shield.component.extensions.common

import android.view.View
import com.dianping.shield.node.adapter.ShieldViewHolder

/**
 * The holder of a container row's view (a paged row's scroll view).
 */
class ShieldCommonViewHolder(view: View) : ShieldViewHolder(view)
