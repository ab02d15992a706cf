/*
 * Supplies default resource ids, text, margins, rects and feature hooks, and builds
 * ComponentConfig objects. Subclasses can override createConfig and set containerFeature.
 */
package com.dianping.shield.component.utils

import android.graphics.Rect
import com.dianping.dppos.R
import com.dianping.shield.feature.ScrollFeature
import com.dianping.shield.feature.ShieldViewProvider

open class DefaultComponentConfig {
    //loading
    val loadingDrawable: Int = com.meituan.android.paladin.b.a(R.drawable.shieldc_loading)
    val loadingBackground: Int = 0
    val loadingAnimation: Int = R.anim.shieldc_loading_rotate_anim
    //loading drawable
    val loadingIcon: Int = com.meituan.android.paladin.b.a(R.drawable.shieldc_loading)

    //error
    val errorDrawable: Int = 0
    val errorLayout: Int = com.meituan.android.paladin.b.a(R.layout.shieldc_load_error_empty_view)
    val errorText = "加载失败"

    val loadingOffsets: IntArray? = null
    val loadingViewFactory = LoadingViewFactory()

    val errorMarginLeft = 15
    val errorMarginTop = 15
    val errorMarginBottom = 80

    /**
     * Every ComponentConfig made while this config is installed holds these same Rect objects, so
     * in-place edits are seen by all of them.
     */
    val loadingRect = Rect()
    val errorRect = Rect()

    //container feature
    var containerFeature: ShieldViewProvider? = null
        /**
         * Only this class and its subclasses can assign it; other code can only read it.
         */
        protected set

    //scrollFeature
    val scrollFeature: ScrollFeature? = null

    /**
     * The result copies from ComponentConfigManager.config at call time, so it matches this
     * instance only when this instance is the installed one.
     */
    open fun createConfig():ComponentConfig{
        return ComponentConfig()
    }
}
