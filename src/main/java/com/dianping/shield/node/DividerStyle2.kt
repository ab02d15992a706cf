/*
 * Holds mutable drawing settings for dividers, section dividers, headers, footers and background,
 * exposed to Java as plain fields. The constructor fills in defaults, taking both divider
 * drawables from a shared cache and loading them from resources only when the cache holds none, so
 * later instances reuse the same drawable objects. reset() restores the same defaults but reads
 * the cache without reloading it.
 */
package com.dianping.shield.node

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.dianping.agentsdk.framework.DimenHelper
import com.dianping.dppos.R
import com.dianping.shield.utils.DividerDrawableCache
import com.meituan.android.paladin.PaladinResources

class DividerStyle2(private val context: Context) {

    @JvmField
    var dividerDrawable: Drawable? = null
    @JvmField
    var dividerPadding: Rect? = null
    @JvmField
    var sectionDividerDrawable: Drawable? = null
    @JvmField
    var headerDrawable: Drawable? = null
    @JvmField
    var footerDrawable: Drawable? = null
    @JvmField
    var sectionDividerPadding: Rect? = null
    @JvmField
    var dividerHeight: Int = 0
    @JvmField
    var headerHeight: Int = 0
    @JvmField
    var footerHeight: Int = 0
    @JvmField
    var sectionDividerHeight: Int = 0
    @JvmField
    var showHeaderFooter = false
    @JvmField
    var showDivider = false

    @JvmField
    var backgroundDrawable: Drawable? = null
    @JvmField
    var showSectionDivider = false

    init {
        // load the default divider drawables into the shared cache on first use
        dividerDrawable = DividerDrawableCache.Companion.getDividerDrawable()
        // On an empty cache, load the resource, store it, then read it back so the field holds
        // whatever the cache kept.
        if (dividerDrawable == null) {
            DividerDrawableCache.Companion.setDividerDrawable(ContextCompat.getDrawable(context,
                    PaladinResources.resolve(R.drawable.section_recycler_view_divider)))
            dividerDrawable = DividerDrawableCache.Companion.getDividerDrawable()
        }
        // Only the left side is inset, by 15dp converted to pixels for this context's density; the
        // other sides stay zero.
        dividerPadding = Rect(DimenHelper.dip2px(context, 15.0f), 0, 0, 0)

        sectionDividerDrawable = DividerDrawableCache.Companion.getSectionDividerDrawable()
        if (sectionDividerDrawable == null) {
            DividerDrawableCache.Companion.setSectionDividerDrawable(ContextCompat.getDrawable(context,
                    PaladinResources.resolve(R.drawable.section_recycler_view_section_divider)))
            sectionDividerDrawable = DividerDrawableCache.Companion.getSectionDividerDrawable()
        }
        sectionDividerPadding = Rect(0, 0, 0, 0)

        // Heights are raw integers with no dp conversion, unlike the padding above.
        dividerHeight = 10
        headerHeight = 0
        footerHeight = 0
        sectionDividerHeight = 10

        showDivider = true
        showHeaderFooter = false
        showSectionDivider = true
    }

    fun reset() {
        // The cache is not refilled here, so if it is empty at this point the drawable fields
        // become null.
        dividerDrawable = DividerDrawableCache.Companion.getDividerDrawable()
        dividerPadding = Rect(DimenHelper.dip2px(context, 15.0f), 0, 0, 0)

        sectionDividerDrawable = DividerDrawableCache.Companion.getSectionDividerDrawable()
        // The header, footer and background drawables are never set by init, so both paths leave
        // them null.
        headerDrawable = null
        footerDrawable = null
        sectionDividerPadding = Rect(0, 0, 0, 0)

        dividerHeight = 10
        headerHeight = 0
        footerHeight = 0
        sectionDividerHeight = 10
        showHeaderFooter = false
        showDivider = true
        backgroundDrawable = null

        showSectionDivider = true
    }
}
