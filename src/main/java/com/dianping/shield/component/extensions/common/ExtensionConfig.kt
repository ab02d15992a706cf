/*
 * Per-cell display settings: the owning cell, a context, optional header and footer items, a title
 * and a gradient background.
 */
package com.dianping.shield.component.extensions.common

import android.content.Context
import android.graphics.drawable.GradientDrawable
import com.dianping.shield.node.useritem.ViewItem

open class ExtensionConfig(val cellNode: ExtensionCell?) {
    var context: Context? = null
    var headerItem: ViewItem? = null
    var footerItem: ViewItem? = null
    var title: String? = null
    var background: GradientDrawable? = null
}
