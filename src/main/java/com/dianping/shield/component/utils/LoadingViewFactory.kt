/*
 * Creates the loading view. Subclasses can return another GCLoadingView, and the default ignores
 * the attribute set.
 */
package com.dianping.shield.component.utils

import android.content.Context
import android.util.AttributeSet
import com.dianping.shield.component.widgets.internal.GCDefaultLoadingView
import com.dianping.shield.component.widgets.internal.GCLoadingView

open class LoadingViewFactory {
    open fun createLoadingView(context: Context, attributes: AttributeSet?): GCLoadingView {
        return GCDefaultLoadingView(context)
    }
}
