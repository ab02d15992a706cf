/*
 * Open base whose createHeaderView ignores attrs and returns a new default loading view on each
 * call; subclasses may override it.
 */
package com.dianping.shield.component.utils

import android.content.Context
import android.util.AttributeSet

import com.dianping.shield.component.widgets.internal.GCDefaultLoadingView
import com.dianping.shield.component.widgets.internal.GCLoadingView

open class PageContainerViewResCreater {

    open fun createHeaderView(context: Context, attrs: AttributeSet?): GCLoadingView {
        return GCDefaultLoadingView(context)
    }
}
