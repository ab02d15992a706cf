/*
 * Copies every value from ComponentConfigManager.config once, at construction. Reassigning the
 * manager's config later leaves existing instances unchanged.
 */
package com.dianping.shield.component.utils

import android.graphics.Rect
import com.dianping.shield.feature.ScrollFeature
import com.dianping.shield.feature.ShieldViewProvider

class ComponentConfig {
    //loading
    val loadingDrawable: Int = ComponentConfigManager.config.loadingDrawable
    val loadingBackground: Int = ComponentConfigManager.config.loadingBackground
    val loadingAnimation: Int = ComponentConfigManager.config.loadingAnimation
    //error
    val errorDrawable: Int = ComponentConfigManager.config.errorDrawable
    val loadingIcon: Int = ComponentConfigManager.config.loadingIcon
    val errorLayout: Int = ComponentConfigManager.config.errorLayout
    val errorText = ComponentConfigManager.config.errorText

    /**
     * Stays null when the installed config gives no offsets, which is what the default config
     * does.
     */
    val loadingOffsets: IntArray? = ComponentConfigManager.config.loadingOffsets
    val loadingViewFactory: LoadingViewFactory = ComponentConfigManager.config.loadingViewFactory

    /**
     * These are var, unlike the config's vals, so one instance can change its margins without
     * affecting other instances.
     */
    var errorMarginLeft = ComponentConfigManager.config.errorMarginLeft
    var errorMarginTop = ComponentConfigManager.config.errorMarginTop
    val errorMarginBottom = ComponentConfigManager.config.errorMarginBottom

    /**
     * This holds the same Rect object as the installed config. Changing its fields in place alters
     * the shared rect, while assigning a new Rect affects only this instance.
     */
    var loadingRect = ComponentConfigManager.config.loadingRect
    var errorRect = ComponentConfigManager.config.errorRect

    //container feature
    val containerFeature: ShieldViewProvider? = ComponentConfigManager.config.containerFeature

    //scroll feature
    val scrollFeature: ScrollFeature? = ComponentConfigManager.config.scrollFeature
}
