package com.dianping.shield.utils

import android.graphics.drawable.Drawable

/**
 * The default row and section divider drawables, loaded once and shared by every divider style.
 */
class DividerDrawableCache {
    companion object {
        private var divider: Drawable? = null
        private var sectionDivider: Drawable? = null

        fun getDividerDrawable(): Drawable? = divider

        fun setDividerDrawable(drawable: Drawable?) {
            divider = drawable
        }

        fun getSectionDividerDrawable(): Drawable? = sectionDivider

        fun setSectionDividerDrawable(drawable: Drawable?) {
            sectionDivider = drawable
        }
    }
}
