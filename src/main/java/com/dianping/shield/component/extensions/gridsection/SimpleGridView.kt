package com.dianping.shield.component.extensions.gridsection

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * One row of a grid section: its cells side by side in columns of equal width, between the row's
 * leading and trailing insets, with the row's spacing above and below; the row is as tall as its
 * tallest cell.
 */
class SimpleGridView(context: Context) : ViewGroup(context) {
    @JvmField
    var columnCount = 1
    @JvmField
    var leadingInset = 0
    @JvmField
    var trailingInset = 0
    @JvmField
    var topSpacing = 0
    @JvmField
    var bottomSpacing = 0

    fun setItems(views: List<View>) {
        removeAllViews()
        for (view in views) {
            (view.parent as? ViewGroup)?.removeView(view)
            addView(view)
        }
        requestLayout()
    }

    private fun columnWidth(width: Int): Int =
            Math.max(0, width - leadingInset - trailingInset) / Math.max(1, columnCount)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth(width), MeasureSpec.EXACTLY)
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            rowHeight = Math.max(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(width, topSpacing + rowHeight + bottomSpacing)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val columnWidth = columnWidth(r - l)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val left = leadingInset + (i % Math.max(1, columnCount)) * columnWidth
            child.layout(left, topSpacing, left + child.measuredWidth, topSpacing + child.measuredHeight)
        }
    }
}
