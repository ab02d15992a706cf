/*
 * Registers a React Native view manager named by NAME whose native view is a plain, empty
 * FrameLayout, so that child views can be mounted into it.
 */
package com.dianping.gcmrnmodule.wrapperviews.modulevc

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

class MRNModulesVCExtraViewsManager : ViewGroupManager<ViewGroup>() {

    companion object {
        init {
            b.a("ad2ee58945b375da1c8384c0ca1865ba")
        }
        /**
         * getName returns this string, so it must match the component name that React Native looks
         * up for this manager.
         */
        const val NAME = "MRNModulesVCExtraViewsContainerWrapper"
    }

    override fun createViewInstance(context: ThemedReactContext): ViewGroup {
        return FrameLayout(context as Context)
    }

    override fun getName(): String = NAME
}
