/*
 * A ZFrameLayout that also serves as React's z-indexed view group, letting React read this
 * layout's own child drawing order instead of reordering children itself.
 */
package com.dianping.gcmrnmodule.contentview

import android.content.Context
import android.util.AttributeSet
import com.dianping.shield.layoutcontrol.ZFrameLayout
import com.facebook.react.uimanager.ReactZIndexedViewGroup
import com.meituan.android.paladin.PaladinResources

class MRNModuleZFrameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ZFrameLayout(context, attrs, defStyleAttr), ReactZIndexedViewGroup {

    companion object {
        init {
            PaladinResources.record("f84cf535234c5586e80997f96447f043")
        }
    }

    override fun updateDrawingOrder() {
        // Do nothing
    }

    override fun getZIndexMappedChildIndex(index: Int): Int {
        // Maps React's draw index to a child through the layout's existing drawing order.
        return getChildDrawingOrder(childCount, index)
    }

}
