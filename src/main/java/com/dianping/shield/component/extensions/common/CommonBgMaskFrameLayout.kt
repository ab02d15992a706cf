/*
 * Stacks a background container under a content view, with an optional mask view on top. After
 * each measure, the background container's height is set to the content's height plus its positive
 * top and bottom margins.
 */
package com.dianping.shield.component.extensions.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class CommonBgMaskFrameLayout(context: Context?, val containerView: View, private val backgroundViewContainer: FrameLayout) : FrameLayout(context!!) {

    var maskView: View? = null
            set(value) {
                if (field !== value) field?.let { removeView(it) }
                field = value
                // Each assignment replaces the earlier mask, and a view already held here is not
                // added again.
                if (value != null && value.parent !== this) addView(value)
            }

    init {
        // Adding the background first draws it beneath the content; a mask added later lands above
        // both.
        addView(backgroundViewContainer)
        addView(containerView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The background container follows the content height plus its positive vertical margins
        containerView.let {
            var measuredHeight = it.measuredHeight
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // Example: content measured at 200 with topMargin 16 and bottomMargin -8 gives
                // 216.
                measuredHeight = measuredHeight
                        .plus((if (it.topMargin > 0) it.topMargin else 0))
                        .plus((if (it.bottomMargin > 0) it.bottomMargin else 0))
            }
            // The height is only written to the layout params, so it is read on a later measure.
            backgroundViewContainer.layoutParams.height = measuredHeight
        }
    }

    fun removeMaskView() {
        // The maskView field stays set, so assigning the same view again adds it back, because its
        // parent is no longer this layout.
        maskView?.let { removeView(it) }
    }
}
